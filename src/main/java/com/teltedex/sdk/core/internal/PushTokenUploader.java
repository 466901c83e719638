/*
 * Uploads the cached push token through SessionApi.register once both a push token and an access
 * token exist, and marks the token uploaded in AuthSession on success. Callers may pass an
 * UploadCallback. Callbacks wait in a shared list, all of them learn the outcome of the next
 * upload that finishes, and then the list is cleared. requestUpload is synchronized, and it starts
 * a fresh upload only when none is running or the token differs from the one last started,
 * cancelling an unfinished earlier call first.
 */
package com.teltedex.sdk.core.internal;

import android.util.Log;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.internal.network.SessionApi;

import java.util.ArrayList;
import java.util.List;

public class PushTokenUploader {

    private static final String TAG = "PushTokenUploader";
    private final AuthSession cache;
    private final SessionApi api;
    private final List<UploadCallback> callbacks = new ArrayList<>();
    /**
     * Token of the most recently started upload, whether or not it succeeded.
     */
    private String lastUploadedToken;
    private ApiCall<Void> uploadCall;

    private volatile boolean uploading = false;

    public PushTokenUploader(AuthSession cache, SessionApi api) {
        this.cache = cache;
        this.api = api;
    }

    public void removeCallback(UploadCallback cb) {
        synchronized (callbacks) {
            callbacks.remove(cb);
        }
    }

    public void requestUpload() {
        requestUpload(null);
    }

    public synchronized void requestUpload(final UploadCallback callback) {
        Log.d(TAG, "Request push token upload if needed");
        final String token = cache.getPushToken();
        final String accessToken = cache.getAccessToken();
        boolean uploaded = cache.isTokenUploaded();
        // A missing access token is reported in preference to a missing push token when both are
        // absent.
        if (StringUtils.isEmpty(token) || accessToken == null) {
            if (callback != null) {
                callback.onFailure(new VroongTmsException(
                        VroongTmsError.ErrorCategory.INTERNAL,
                        VroongTmsError.ErrorType.ILLEGAL_STATE,
                        accessToken == null ? "No access token found" : "No push token found"
                ));
            }
            return;
        }

        // An uploaded token answers at once, with no network call.
        if (uploaded) {
            // token was already uploaded
            if (callback != null) callback.onSuccess();
        } else {
            if (callback != null) {
                synchronized (callbacks) {
                    callbacks.add(callback);
                }
            }
            // Example: while an upload of "A" runs, another request for "A" only queues its
            // callback. A request for "B" cancels the running call and starts a new one.
            if (!uploading || !token.equals(lastUploadedToken)) {
                uploading = true;
                lastUploadedToken = token;
                if (uploadCall != null && !uploadCall.isDone()) {
                    uploadCall.cancel();
                }
                uploadCall = api.register(token);
                uploadCall.enqueue(new ResultListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Log.d(TAG, "Push token successfully uploaded");
                        // The flag is saved before callbacks run, so they already see
                        // isTokenUploaded as true.
                        cache.setTokenUploaded(true);
                        notifySuccess();
                        uploading = false;
                    }

                    @Override
                    public void onError(VroongTmsException e) {
                        e.printStackTrace();
                        Log.d(TAG, "Failed to upload push token:" + e.getMessage());
                        notifyFailure(e);
                        uploading = false;
                    }
                });
            }
        }
    }

    private void notifySuccess() {
        synchronized (callbacks) {
            // The list is copied and cleared before any callback runs, so a callback that calls
            // requestUpload again waits for the next outcome.
            List<UploadCallback> callbackCopy = new ArrayList<>(callbacks);
            callbacks.clear();
            for (UploadCallback callback : callbackCopy) {
                callback.onSuccess();
            }
            callbackCopy.clear();
        }
    }

    private void notifyFailure(VroongTmsException e) {
        synchronized (callbacks) {
            List<UploadCallback> callbackCopy = new ArrayList<>(callbacks);
            callbacks.clear();
            for (UploadCallback callback : callbackCopy) {
                callback.onFailure(e);
            }
            callbackCopy.clear();
        }
    }

    /**
     * Receives exactly one outcome per registration, after which it is dropped from the list.
     */
    public interface UploadCallback {
        void onSuccess();

        void onFailure(VroongTmsException e);
    }
}

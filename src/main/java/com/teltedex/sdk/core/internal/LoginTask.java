/*
 * Runs one login as a blocking sequence on a worker thread. The task marks itself EXECUTED, runs
 * the subclass's login request synchronously and stores the token and driver in the session. It
 * then waits on a two-count latch until the profile fetch and the push-token upload both finish
 * before recording SUCCESS. Every status change is broadcast locally with the model, status and
 * error. cancel and fail may arrive from other threads; both go through cleanup, which cancels
 * in-flight calls and aborts the latch so the waiting worker wakes. execute runs the same sequence
 * on the SDK executor and posts the outcome to a given Looper.
 */
package com.teltedex.sdk.core.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.BaseTask;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.ResultTask;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsError.ErrorCategory;
import com.teltedex.sdk.core.VroongTmsError.ErrorType;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.internal.AuthResult.Status;
import com.teltedex.sdk.core.model.Company2;
import com.teltedex.sdk.core.model.LoginResponsePayload;

public abstract class LoginTask<T extends AuthResult> extends BaseTask {

    /**
     * Receivers must match on these constants; each is built by StringUtils.toKey from a fixed
     * name.
     */
    public static final String LOGIN_STATE_CHANGED_ACTION = StringUtils.toKey("ACTION_LOGIN_STATE_CHANGED");
    public static final String EXTRA_LOGIN_MODEL          = StringUtils.toKey("EXTRA_LOGIN_MODEL");
    public static final String EXTRA_LOGIN_STATUS         = StringUtils.toKey("EXTRA_LOGIN_STATUS");
    public static final String EXTRA_LOGIN_ERROR          = StringUtils.toKey("EXTRA_LOGIN_ERROR");

    private final T                     model;
    private final AuthManager   manager;
    private final PushTokenUploader           taskScheduler;
    private CompletionListener          completionListener;
    /**
     * These four are set by the login worker and read by cleanup on whichever thread cancels,
     * hence volatile; each stays null until its step is reached.
     */
    private volatile ApiCall<LoginResponsePayload> pendingLogin;
    private volatile ApiCall<Company2>  pendingFetch;
    private volatile PushTokenUploader.UploadCallback     cancelRegistration;
    private volatile AbortableCountDownLatch     countDownLatch;

    /**
     * Synchronous path: performLogin runs on the calling thread and blocks until the latch
     * releases.
     */
    @Override
    protected Object computeResult() {
        return performLogin();
    }

    public LoginTask(AuthManager manager, T model) {
        this.manager = manager;
        this.taskScheduler = manager.getTaskScheduler();
        this.model = model;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    T getModel() {
        return model;
    }

    /**
     * A task already CANCELLED keeps that status and broadcasts nothing, so a failure caused by
     * the cancel itself is never reported as ERROR; cleanup and releasing the manager's slot
     * happen either way.
     */
    public void fail(VroongTmsError error) {
        if (model.getStatus() != Status.CANCELLED) {
            model.setError(error);
            model.setStatus(Status.ERROR);
            broadcastState();
        }
        cleanup();
        manager.clearIfCurrent(this);
    }

    /**
     * Only an EXECUTED task becomes CANCELLED and broadcasts; one still EMPTY or already finished
     * keeps its status, but cleanup still runs.
     */
    @Override
    public void cancel() {
        if (model.getStatus() == Status.EXECUTED) {
            model.setStatus(Status.CANCELLED);
            broadcastState();
        }
        cleanup();
        manager.clearIfCurrent(this);
    }

    /**
     * Calls are cancelled only if started and not already cancelled. Aborting the latch wakes a
     * worker blocked in await with a REQUEST_CANCELLED error. The worker then reaches the catch in
     * performLogin, where fail keeps the CANCELLED status, and execute's callback drops that error
     * type.
     */
    protected void cleanup() {
        if (pendingLogin != null && pendingLogin.isExecuted() && !pendingLogin.isCancelled()) {
            pendingLogin.cancel();
        }
        if (pendingFetch != null && pendingFetch.isExecuted() && !pendingFetch.isCancelled()) {
            pendingFetch.cancel();
        }
        if (cancelRegistration != null) {
            taskScheduler.removeCallback(cancelRegistration);
        }
        if (countDownLatch != null) {
            String message = "User cancelled the request";
            countDownLatch.abort(new VroongTmsException(ErrorCategory.NETWORK,
                                                  ErrorType.REQUEST_CANCELLED,
                                                  message));
        }
    }

    /**
     * The EMPTY check lets each task run at most once. Broadcasting before notifying the
     * completion listener means observers see EXECUTED before the manager cancels the previously
     * current task.
     */
    protected void markExecuted() {
        Preconditions.checkEquals(model.getStatus(), Status.EMPTY, "status");
        model.setStatus(Status.EXECUTED);
        broadcastState();
        if (completionListener != null) {
            completionListener.onCompleted();
        }
    }

    protected LoginResponsePayload performLogin() {
        NetworkComponents sessionManager = manager.getSessionManager();
        AuthSession requestQueue = manager.getRequestQueue();
        try {
            // The background service is stopped before the login starts and again in the catch on
            // failure.
            VroongTmsController.stopBackgroundService();
            markExecuted();
            pendingLogin = createRequest(sessionManager);
            LoginResponsePayload result = pendingLogin.getResult();
            requestQueue.setAccessToken(result.getAccessToken());
            requestQueue.setDriver(result.getDriver());
            // A latch that is already present is counted down to zero, releasing any waiter,
            // before a new one replaces it.
            if (countDownLatch != null) {
                while (countDownLatch.getCount() > 0) {
                    countDownLatch.countDown();
                }
            }
            // One count is for the profile fetch and one for the push-token upload. With a blank
            // push token the second count is taken at once below, e.g. 2 → 1, and fetch success
            // then brings it to 0.
            countDownLatch = new AbortableCountDownLatch(2);
            // Catches a cancel that landed after markExecuted, before any profile fetch starts; a
            // later cancel aborts the latch created just above.
            if (model.getStatus() == Status.CANCELLED) {
                throw new VroongTmsException(ErrorCategory.NETWORK,
                                             ErrorType.REQUEST_CANCELLED,
                                             "User cancelled the request");
            }
            pendingFetch = VroongTmsController.fetchProfile();
            // On success, the profile's meta is stored as config before counting down, so
            // getConfigInfo below sees it; any error aborts the latch and comes back out of await.
            pendingFetch.enqueue(new ResultListener<Company2>() {

                @Override
                public void onSuccess(Company2 data) {
                    VroongTmsController.setConfigInfo(data.getMeta());
                    countDownLatch.countDown();
                }

                @Override
                public void onError(VroongTmsException error) {
                    countDownLatch.abort(error);
                }
            });
            String pushToken = requestQueue.getPushToken();
            requestQueue.setTokenUploaded(false);
            if (!StringUtils.isBlank(pushToken)) {
                // Kept in a field so cleanup can remove it from the uploader when the task is
                // cancelled.
                cancelRegistration = new PushTokenUploader.UploadCallback() {

                    @Override
                    public void onSuccess() {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailure(VroongTmsException error) {
                        countDownLatch.abort(error);
                    }
                };
                taskScheduler.requestUpload(cancelRegistration);
            } else {
                countDownLatch.countDown();
            }
            // AbortedException is an InterruptedException subtype whose cause is the error given
            // to abort. Rethrowing that cause lets the catch below see the original
            // VroongTmsException; a plain interrupt, or an abort with no cause, is rethrown as is.
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                if (e instanceof AbortableCountDownLatch.AbortedException) {
                    AbortableCountDownLatch.AbortedException cause = (AbortableCountDownLatch.AbortedException) e;
                    Throwable error = cause.getCause();
                    if (error != null) {
                        throw error;
                    }
                }
                throw e;
            }
            model.setStatus(Status.SUCCESS);
            // The label holds the access token; the account is the config stored by the profile
            // callback.
            model.setLabel(result.getAccessToken());
            model.setSession(result.getDriver());
            model.setAccount(VroongTmsController.getConfigInfo());
            broadcastState();
            // Clears the manager's slot without checking which task is current, unlike fail and
            // cancel.
            manager.clearCurrentTask();
            return result;
        } catch (Throwable error) {
            VroongTmsController.stopBackgroundService();
            VroongTmsException exception =
                StringUtils.orDefault(error,
                                      new VroongTmsException(ErrorCategory.NETWORK,
                                                             ErrorType.UNKNOWN_ERROR,
                                                             "Unknown error",
                                                             null,
                                                             error));
            fail(exception.getError());
            throw exception;
        }
    }

    /**
     * Asynchronous path: ResultTask runs performLogin through LoginTaskSupplier on VroongTmsSdk's
     * executor, and the outcome is posted to a new Handler on the given Looper. A
     * REQUEST_CANCELLED error is dropped, so a cancelled login delivers neither success nor error.
     */
    @Override
    protected void execute(final ResultListener listener, final Looper looper) {
        final ResultTask.Callback<LoginResponsePayload> callback = new ResultTask.Callback<LoginResponsePayload>() {

            @Override
            public void onSuccess(LoginResponsePayload data) {
                new Handler(looper).post(DeliverSuccess.create(listener, data));
            }

            @Override
            public void onError(Throwable error) {
                VroongTmsException exception =
                    StringUtils.orDefault(error,
                                          new VroongTmsException(ErrorCategory.NETWORK,
                                                                 ErrorType.UNKNOWN_ERROR,
                                                                 "Unknown error",
                                                                 null,
                                                                 error));
                if (exception.getError().getType() != ErrorType.REQUEST_CANCELLED) {
                    new Handler(looper).post(DeliverError.create(listener, exception));
                }
            }
        };
        new ResultTask<LoginResponsePayload>(LoginTaskSupplier.forTask(this), callback).executeOnExecutor(VroongTmsSdk.getExecutor());
    }

    /**
     * Stays true after the task finishes; isDone covers only CANCELLED, SUCCESS and ERROR.
     */
    @Override
    public boolean isExecuted() {
        return model.getStatus() != Status.EMPTY;
    }

    @Override
    public boolean isCancelled() {
        return model.getStatus() == Status.CANCELLED;
    }

    @Override
    public boolean isDone() {
        final Status status = model.getStatus();
        return status == Status.CANCELLED || status == Status.SUCCESS || status == Status.ERROR;
    }

    /**
     * The model and error go in as Parcelable extras, the status as a Serializable enum.
     */
    private void broadcastState() {
        manager.getBroadcastManager().sendBroadcast(new Intent(LOGIN_STATE_CHANGED_ACTION)
                                                                               .putExtra(EXTRA_LOGIN_MODEL,
                                                                                         model)
                                                                               .putExtra(EXTRA_LOGIN_STATUS,
                                                                                         model.getStatus())
                                                                               .putExtra(EXTRA_LOGIN_ERROR,
                                                                                         model.getError()));
    }

    protected abstract ApiCall<LoginResponsePayload> createRequest(NetworkComponents sessionManager);

    public interface CompletionListener {

        void onCompleted();
    }

    /**
     * Tasks are equal when their models are equal, which is what AuthManager.clearIfCurrent ends
     * up comparing.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof LoginTask)) {
            return false;
        }
        LoginTask<?> other = (LoginTask<?>) object;
        return other.getModel().equals(getModel());
    }
}

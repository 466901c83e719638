/*
 * Keeps the SDK's session state in memory (access token, push token, a push-token-uploaded flag,
 * the cached Driver and a list of KeyValue tasks) and mirrors it in a PreferencesStore. restore()
 * reloads each value through the same updateX methods the setters use, but with update false, so
 * nothing is written back. Each setter calls its updateX with update true, which also writes to
 * the store. When a token or the driver actually changes, a local broadcast carries the previous
 * and current values. A driver change is also posted to registered ModelChangeListeners on the
 * main thread.
 */
package com.teltedex.sdk.core.internal;

import android.content.Context;
import android.content.Intent;
import android.database.Observable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.teltedex.sdk.core.ModelChangeListener;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public final class AuthSession {

    /**
     * Action names for the change broadcasts. Every Intent from broadcastChange carries the old
     * value under extraPrevValue and the new one under extraCurrValue.
     */
    public static final String accessTokenChangedAction = StringUtils.namespaced("ACTION_ACCESS_TOKEN_CHANGED");
    public static final String pushTokenChangedAction = StringUtils.namespaced("ACTION_PUSH_TOKEN_CHANGED");
    public static final String driverCacheChangedAction = StringUtils.namespaced("ACTION_DRIVER_CACHE_CHANGED");
    public static final String extraPrevValue = StringUtils.namespaced("EXTRA_PREV_VALUE");
    public static final String extraCurrValue = StringUtils.namespaced("EXTRA_CURR_VALUE");

    private final PreferencesStore store;
    private final LocalBroadcastManager broadcastManager;
    private final DriverChangeObservable observers = new DriverChangeObservable();
    private String accessToken;
    private String pushToken;
    /**
     * The uploaded flag is stored but never broadcast.
     */
    private boolean tokenUploaded;
    /**
     * Starts as an empty list, so getTasks returns a list even before restore runs.
     */
    private List<KeyValue> tasks = new ArrayList<>();

    private Driver driver;

    public AuthSession(Context context, LocalBroadcastManager manager) {
        this(new PreferencesStore(context), manager);
    }

    public AuthSession(PreferencesStore store, LocalBroadcastManager manager) {
        this.store = store;
        this.broadcastManager = manager;
    }

    /**
     * Call this once after construction. The fields start null, so each stored token or driver
     * found here differs from the current value and sends its change broadcast. Values missing
     * from the store are skipped and leave the fields as they are.
     */
    public void restore() {
        restoreAccessToken();
        restorePushToken();
        restoreTokenUploaded();
        restoreDriver();
        restoreTasks();
    }

    private void restoreAccessToken() {
        String prev = store.getAccessToken();
        if (prev != null) {
            updateAccessToken(prev, false);
        }
    }

    private void restorePushToken() {
        String prev = store.getPushToken();
        if (prev != null) {
            updatePushToken(prev, false);
        }
    }

    private void restoreDriver() {
        Driver prev = store.getDriver();
        if (prev != null) {
            updateDriver(prev, false);
        }
    }

    private void restoreTasks() {
        // No null check is needed here, because the store returns an empty list when nothing
        // usable is saved.
        List<KeyValue> prev = store.getTasks();
        updateTasks(prev, false);
    }

    private void restoreTokenUploaded() {
        boolean prev = store.isTokenUploaded();
        updateTokenUploaded(prev, false);
    }

    public void setAccessToken(String newToken) {
        updateAccessToken(newToken, true);
    }

    public void updateAccessToken(String newToken, boolean update) {
        String old = this.accessToken;
        this.accessToken = newToken;
        if (update) store.setAccessToken(newToken);
        // Example: starting from null, setAccessToken("t") twice writes "t" to the store twice but
        // broadcasts only once, with prev null and curr "t".
        if (!StringUtils.isEqual(old, newToken)) {
            broadcastChange(accessTokenChangedAction, old, newToken);
        }
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setPushToken(String newToken) {
        updatePushToken(newToken, true);
    }

    public void updatePushToken(String newToken, boolean update) {
        String old = this.pushToken;
        this.pushToken = newToken;
        if (update) store.setPushToken(newToken);
        if (!StringUtils.isEqual(old, newToken)) {
            broadcastChange(pushTokenChangedAction, old, newToken);
        }
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public void setTokenUploaded(boolean val) {
        updateTokenUploaded(val, true);
    }

    public void updateTokenUploaded(boolean val, boolean update) {
        boolean old = tokenUploaded;
        tokenUploaded = val;
        if (update) store.setTokenUploaded(val);
    }

    public boolean isTokenUploaded() {
        return tokenUploaded;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<KeyValue> getTasks() {
        return tasks;
    }

    public void updateTasks(List<KeyValue> val, boolean update) {
        tasks = val;
        if (update) store.setTasks(val);
    }

    /**
     * Builds a new list, so a list handed out earlier by getTasks is not modified. Example: [a=1,
     * b=2] upserted with b=3 gives [a=1, b=3]; with c=4 it gives [a=1, b=2, c=4]. Every entry with
     * the same key is replaced.
     */
    public void upsertTask(KeyValue task) {
        boolean updated = false;
        List<KeyValue> prev = getTasks();
        List<KeyValue> newList = new ArrayList<>(prev.size());
        for (KeyValue value : prev) {
            if (value.getKey().equals(task.getKey())) {
                updated = true;
                newList.add(task);
            } else {
                newList.add(value);
            }
        }
        if (!updated) {
            newList.add(task);
        }
        updateTasks(newList, true);
    }

    /**
     * Drops every entry with the key. The store is written only when at least one entry was
     * removed.
     */
    public void removeTask(String key) {
        boolean updated = false;
        List<KeyValue> prev = getTasks();
        List<KeyValue> newList = new ArrayList<>(prev.size());
        for (KeyValue value : prev) {
            if (value.getKey().equals(key)) {
                updated = true;
            } else {
                newList.add(value);
            }
        }
        if (updated) {
            updateTasks(newList, true);
        }
    }

    public void setDriver(Driver newValue) {
        updateDriver(newValue, true);
    }

    public void updateDriver(Driver newValue, boolean update) {
        Driver old = this.driver;
        this.driver = newValue;
        // With update true, a null driver removes the cached JSON from the store.
        if (update) store.setDriver(newValue);
        if (!StringUtils.isEqual(old, newValue)) {
            // The Driver values go out through the Parcelable overload of broadcastChange.
            // Listeners hear of the change later, on the main thread.
            broadcastChange(driverCacheChangedAction, old, newValue);
            observers.notifyDriverChanged(old, newValue);
        }
    }

    public Driver getDriver() {
        return this.driver;
    }

    public DriverChangeObservable getObservers() {
        return observers;
    }

    public void broadcastChange(String action, String prevVal, String currVal) {
        Intent i = new Intent(action);
        i.putExtra(extraPrevValue, prevVal);
        i.putExtra(extraCurrValue, currVal);
        broadcastManager.sendBroadcast(i);
    }

    public void broadcastChange(String action, Parcelable prevVal, Parcelable currVal) {
        Intent i = new Intent(action);
        i.putExtra(extraPrevValue, prevVal);
        i.putExtra(extraCurrValue, currVal);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Observable of ModelChangeListener that delivers driver changes on the main looper.
     */
    static final class DriverChangeObservable extends Observable<ModelChangeListener> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        void notifyDriverChanged(Driver previous, Driver current) {
            // Posting defers delivery even when called on the main thread, so listeners run after
            // updateDriver has returned.
            mainHandler.post(DriverChangeNotifier.create(this, previous, current));
        }

        // runs on the main thread; notifies listeners in reverse registration order
        static void dispatchDriverChanged(DriverChangeObservable observable, Driver previous, Driver current) {
            // Holds the same lock Observable uses for register and unregister, so the list cannot
            // change during the loop.
            synchronized (observable.mObservers) {
                for (int i = observable.mObservers.size() - 1; i >= 0; i--) {
                    observable.mObservers.get(i).onChanged(previous, current);
                }
            }
        }
    }
}

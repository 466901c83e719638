/*
 * Static facade for the SDK. Almost every method forwards its arguments unchanged to
 * VroongTmsController, in some cases under a different name, for example completeTask to
 * updateOrder or addSmsPreset to upsertKeyValue. The network-style methods return ApiCall objects,
 * whose results are read with getResult or enqueue. The class also keeps two pieces of state of
 * its own. One is a lazily assigned shared executor. The other is a map of named HandlerThreads,
 * which getLooper starts on demand and which shutdown quits after the controller has shut down.
 */
package com.teltedex.sdk.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.internal.S3Manager;
import com.teltedex.sdk.core.internal.VroongTmsController;
import com.teltedex.sdk.core.model.Company;
import com.teltedex.sdk.core.model.Company2;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.KeyValue;
import com.teltedex.sdk.core.model.LatLng2;
import com.teltedex.sdk.core.model.LoginResponsePayload;
import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.core.model.PushMessage;
import com.teltedex.sdk.core.model.ResolutionPayload;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetList;
import com.teltedex.sdk.core.model.Sms;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload;
import com.teltedex.sdk.core.model.UrlShortenerResponsePayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * {@link VroongTmsSdk} is the static entry point of the Vroong TMS SDK. It delegates to
 * {@link VroongTmsController} and manages the SDK's shared executor and handler threads.
 */
public final class VroongTmsSdk {

    /**
     * Location permissions the SDK needs.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Permissions the app asks for before its screens open: location, and CALL_PHONE for calling a recipient.
     */
    public static final String[] REQUIRE_APP_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Initializes the SDK.
     */
    public static void init(Application application, DataStore store, SyncListener listener, CompletionListener completionListener) {
        // All four arguments are forwarded as given; this method checks nothing itself.
        VroongTmsController.init(application, store, listener, completionListener);
    }

    public static void onTrimMemory(int level) {
        // Passes the Android memory-trim level to the controller unchanged.
        VroongTmsController.onTrimMemory(level);
    }

    /**
     * Shuts the SDK down and quits its handler threads.
     */
    public static void shutdown() {
        // The SDK shuts down while the handler threads are still up, and they are quit afterwards.
        // A later getLooper call starts a fresh thread for its name, so shutdown does not stop
        // loopers from being handed out again.
        VroongTmsController.shutdown();
        quitThreads();
    }

    /**
     * Check SDK ready.
     */
    public static boolean isReady() {
        // Reports the controller's initialized state; isAuthenticated below reports the
        // authenticated state instead, so the two can differ.
        return VroongTmsController.isInitialized();
    }

    /**
     * Get context.
     */
    public static Context getContext() {
        return VroongTmsController.getContext();
    }

    /**
     * Get database.
     */
    public static AppDatabase getDatabase() {
        return VroongTmsController.getDatabase();
    }

    /**
     * Get current driver.
     */
    public static Driver getUser() {
        return VroongTmsController.getUser();
    }

    public static Company getSettings() {
        // Returns the controller's config info, typed as Company.
        return VroongTmsController.getConfigInfo();
    }

    public static S3Manager getS3Manager() {
        return VroongTmsController.getS3Manager();
    }

    public static SyncListener getListener() {
        // Returns what the controller reports as its data observers, typed as a SyncListener.
        return VroongTmsController.getDataObservers();
    }

    public static void startBackgroundService() {
        VroongTmsController.startBackgroundService();
    }

    public static void addListener(StateListener listener) {
        // StateListeners are notified when the app moves to the foreground or the background; the
        // matching remove returns the controller's boolean result.
        VroongTmsController.addListener(listener);
    }

    public static boolean removeListener(StateListener listener) {
        return VroongTmsController.removeListener(listener);
    }

    public static void addRunSheetListener(RunSheetChangeListener listener) {
        // These run sheet listeners are registered with the controller, separately from
        // DataStore's own addChangeListener.
        VroongTmsController.addRunSheetListener(listener);
    }

    public static boolean removeRunSheetListener(RunSheetChangeListener listener) {
        return VroongTmsController.removeRunSheetListener(listener);
    }

    public static void addModelListener(ModelChangeListener listener) {
        // ModelChangeListeners receive the old and new Driver on a change.
        VroongTmsController.addModelListener(listener);
    }

    public static boolean removeModelListener(ModelChangeListener listener) {
        return VroongTmsController.removeModelListener(listener);
    }

    public static void setServerUrl(String url) {
        VroongTmsController.setServerUrl(url);
    }

    public static void setPushToken(String token) {
        VroongTmsController.setPushToken(token);
    }

    public static void setPushVibrateEnabled(boolean enabled) {
        VroongTmsController.setPushVibrateEnabled(enabled);
    }

    public static boolean isPushVibrateEnabled() {
        return VroongTmsController.isPushVibrateEnabled();
    }

    public static void setPushSoundEnabled(boolean enabled) {
        VroongTmsController.setPushSoundEnabled(enabled);
    }

    public static boolean isPushSoundEnabled() {
        return VroongTmsController.isPushSoundEnabled();
    }

    public static void setNightMode(int mode) {
        VroongTmsController.setNightMode(mode);
    }

    public static int getNightMode() {
        return VroongTmsController.getNightMode();
    }

    public static List<KeyValue> getUserSmsPresets() {
        return VroongTmsController.getKeyValues();
    }

    public static void addSmsPreset(KeyValue preset) {
        // Forwards to the controller's upsertKeyValue; removeSmsPreset below deletes by the id
        // string instead.
        VroongTmsController.upsertKeyValue(preset);
    }

    public static void removeSmsPreset(String id) {
        VroongTmsController.removeKeyValue(id);
    }

    public static void addSms(Sms sms) {
        VroongTmsController.addSms(sms);
    }

    public static boolean isAuthenticated() {
        return VroongTmsController.isAuthenticated();
    }

    public static void clearSession() {
        VroongTmsController.clearSession();
    }

    public static int getAddressTypes() {
        // getAddressTypes returns a single int, while getAddressType and setAddressType read and
        // write a per-address-system int through the controller's getDigit and setDigit.
        return VroongTmsController.getAddressTypes();
    }

    public static int getAddressType(String addressSystem) {
        return VroongTmsController.getDigit(addressSystem);
    }

    public static void setAddressType(String addressSystem, int addressType) {
        VroongTmsController.setDigit(addressSystem, addressType);
    }

    public static void dispatchPushMessage(PushMessage message) {
        VroongTmsController.dispatchPushMessage(message);
    }

    public static void cancelAllJobs() {
        VroongTmsController.cancelAllJobs();
    }

    public static void addProgressListener(IntCallback callback) {
        VroongTmsController.addProgressListener(callback);
    }

    public static void removeProgressListener(IntCallback callback) {
        VroongTmsController.removeProgressListener(callback);
    }

    public static ApiCall<Void> startSync(VroongTmsSyncOptions options) {
        // The options carry three flags; on a new instance retryOnFailure and cacheEnabled are
        // true and debug is false.
        return VroongTmsController.startSync(options);
    }

    public static ApiCall<Company2> fetchProfile() {
        return VroongTmsController.fetchProfile();
    }

    public static ApiCall<LoginResponsePayload> login(String username, String password) {
        // The returned ApiCall delivers its LoginResponsePayload through getResult or enqueue, as
        // with the other ApiCall methods here.
        return VroongTmsController.login(username, password);
    }

    public static ApiCall<Driver> logout() {
        return VroongTmsController.logout();
    }

    public static ApiCall<Driver> fetchDriver() {
        return VroongTmsController.fetchDriver();
    }

    public static ApiCall<Driver> updateDriver(UpdateDriverRequestPayload payload) {
        return VroongTmsController.updateDriver(payload);
    }

    public static ApiCall<Driver> changePassword(String oldPassword, String newPassword) {
        return VroongTmsController.changePassword(oldPassword, newPassword);
    }

    public static ApiCall<RunSheet> fetchRunSheet(String runSheetId) {
        // Forwards the run sheet id to the controller's fetchItem.
        return VroongTmsController.fetchItem(runSheetId);
    }

    public static ApiCall<List<RunSheet>> fetchTodayRunSheets() {
        return VroongTmsController.fetchTodayRunSheets();
    }

    public static ApiCall<UrlShortenerResponsePayload> shortenUrl(String longUrl) {
        return VroongTmsController.shortenUrl(longUrl);
    }

    public static ApiCall<Order> fetchOrder(String id) {
        return VroongTmsController.fetchOrder(id);
    }

    public static ApiCall<Void> reorderTasks(List<Task> tasks) {
        // Forwards the task list to the controller's uploadItems; the call yields no value, only
        // success or error.
        return VroongTmsController.uploadItems(tasks);
    }

    public static ApiCall<Order> completeTask(String id, ResolutionPayload payload) {
        // A single completion goes to updateOrder with the id and its resolution, while
        // completeTasks passes a map from id to resolution to batchUpdate and yields a list of
        // Orders.
        return VroongTmsController.updateOrder(id, payload);
    }

    public static ApiCall<List<Order>> completeTasks(Map<String, ResolutionPayload> updates) {
        return VroongTmsController.batchUpdate(updates);
    }

    public static ApiCall<Void> updateLocation(LatLng2 location) {
        // Yields no value; only success or failure is reported.
        return VroongTmsController.updateLocation(location);
    }

    /**
     * Return current route.
     */
    public static RunSheetList getCurrentRoute() {
        // Reads the current route directly; no ApiCall is involved.
        return VroongTmsController.getCurrentRoute();
    }

    /**
     * Volatile makes the assignment made inside the lock visible to threads that read the field
     * without taking the lock.
     */
    private static volatile Executor sharedExecutor;
    private static final Object executorLock = new Object();

    public static Executor getExecutor() {
        // Double-checked locking: the outer check skips the lock once the field is set, and the
        // inner check stops two racing threads from both assigning it. The result is always
        // AsyncTask.THREAD_POOL_EXECUTOR, the process-wide pool that AsyncTask uses.
        if (sharedExecutor == null) {
            synchronized (executorLock) {
                if (sharedExecutor == null) {
                    sharedExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
                }
            }
        }
        return sharedExecutor;
    }

    /**
     * Maps a name suffix to its HandlerThread; getLooper and quitThreads access it, both static
     * synchronized on the class.
     */
    private static Map<String, HandlerThread> threads = new HashMap<>();

    public static Looper getComputationLooper() {
        // The three fixed names give threads called VroongTmsHandlerThread-computation,
        // VroongTmsHandlerThread-io and VroongTmsHandlerThread-database.
        return getLooper("computation");
    }

    public static Looper getIoLooper() {
        return getLooper("io");
    }

    public static Looper getDatabaseLooper() {
        return getLooper("database");
    }

    /**
     * Returns the looper of the named handler thread, starting the thread if it is not alive.
     *
     * @param name
     *         the {@link HandlerThread} name suffix
     * @return the handler thread looper
     */
    public static synchronized Looper getLooper(String name) {
        HandlerThread ht = threads.get(name);
        // A missing entry or a thread that has quit or died is replaced. After shutdown the map is
        // empty, so getIoLooper starts a new VroongTmsHandlerThread-io.
        if (ht == null || !ht.isAlive()) {
            ht = new HandlerThread("VroongTmsHandlerThread-" + name);
            ht.start();
            threads.put(name, ht);
        }

        // HandlerThread.getLooper waits until the started thread has prepared its looper, so
        // callers receive a usable looper.
        return ht.getLooper();
    }

    /**
     * Quit named handler threads.
     */
    private static synchronized void quitThreads() {
        // The loop only reads the map and clears it afterwards, so the key set is never changed
        // while it is being iterated.
        Set<String> names = threads.keySet();

        for (String name : names) {
            HandlerThread ht = threads.get(name);
            if (ht != null && ht.isAlive()) {
                // On API 18 and above, quitSafely lets messages that are already due finish before
                // the looper stops; quit discards all pending messages.
                if (Build.VERSION.SDK_INT >= 18) {
                    ht.quitSafely();
                } else {
                    ht.quit();
                }
            }
        }

        // Clearing the map drops the quit threads, so the next getLooper call starts new ones.
        threads.clear();
    }
}

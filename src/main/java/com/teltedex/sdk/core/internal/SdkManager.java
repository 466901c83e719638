/*
 * Builds the SDK's object graph once from the Application and its manifest metadata and keeps it
 * in a single Components holder. Its parts are handed out through getters that first call
 * Preconditions.checkInitialized. initialize and shutdown are synchronized on this instance and
 * move state between UNINITIALIZED, INITIALIZED and FAIL. After a successful start, queued
 * completion callbacks run. Two observers then link session changes to the background service: a
 * local broadcast receiver for access-token changes and a SessionStateListener for driver changes.
 */
package com.teltedex.sdk.core.internal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.teltedex.sdk.core.CompletionListener;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.SyncListener;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsError.ErrorCategory;
import com.teltedex.sdk.core.VroongTmsError.ErrorType;
import com.teltedex.sdk.core.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public final class SdkManager {

    /**
     * Callbacks from initialize calls made before a successful start; they are run and cleared
     * once state becomes INITIALIZED.
     */
    private final List<CompletionListener> pendingCallbacks = new ArrayList<CompletionListener>();
    /**
     * Volatile so the unsynchronized isInitialized sees writes made under the lock.
     */
    private volatile InitState state = InitState.UNINITIALIZED;
    /**
     * Null before initialize succeeds and again after shutdown.
     */
    private volatile Components components;
    private BroadcastReceiver sessionReceiver;

    public synchronized void initialize(Application application,
                                        DataStore clientSession,
                                        SyncListener policy,
                                        CompletionListener callback) {
        // A repeated call does no setup work; its callback runs at once on the calling thread.
        if (isInitialized()) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        // Queued before any step can fail, so if setup stops early the callback stays queued and
        // runs only when a later initialize succeeds.
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        Context context = application.getApplicationContext();
        io.fabric.sdk.android.Fabric.with(context, new Crashlytics());
        Preconditions.init(context);
        ApplicationInfo app = null;
        // A missing package is printed and leaves app null, which leads to FAIL below.
        try {
            app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // FAIL is not INITIALIZED, so a later initialize call retries the whole setup.
        if (app == null || app.metaData == null) {
            state = InitState.FAIL;
            return;
        }
        CharSequence labelText = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Falls back to "???" when the app label is empty.
        String label = StringUtils.isEmpty(labelText) ? "???" : labelText.toString();
        Bundle metaData = app.metaData;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Throws a VroongTmsException with the INITIALIZATION category when the client id key is
        // absent. The exception leaves initialize with state unchanged and the callback still
        // queued, although crash reporting and Preconditions are already set up.
        String clientId = readMetaDataString(metaData,
                                             "com.teltedex.sdk.ClientId",
                                             ErrorType.INVALID_ARGUMENT,
                                             "Failed to find client id");
        // Construction follows the constructors' inputs: NetworkComponents takes the session, the
        // uploader takes the session and the query service, and AuthManager takes all four.
        AppPreferences config = new AppPreferences(context);
        AuthSession queue = new AuthSession(context, broadcastManager);
        NetworkComponents sessionManager = new NetworkComponents(context, queue);
        PushTokenUploader scheduler = new PushTokenUploader(queue, sessionManager.getQueryService());
        AuthManager manager = new AuthManager(queue, sessionManager, scheduler, broadcastManager);
        EventDispatcher eventDispatcher = new EventDispatcher();
        AppDatabase db = AppDatabase.getInstance(context);
        // A caller-supplied DataStore is used as is; only null gets the database-backed
        // DataRepository.
        DataStore traceStore = clientSession == null ? new DataRepository(db) : clientSession;
        components = new Components(application,
                                    label,
                                    clientId,
                                    config,
                                    queue,
                                    manager,
                                    scheduler,
                                    eventDispatcher,
                                    sessionManager,
                                    broadcastManager,
                                    traceStore,
                                   db,
                                    new SmsScheduler(context),
                                    new S3Manager(context),
                                    policy);
        eventDispatcher.register(application);
        // Session state is restored before the SDK is marked ready.
        queue.restore();
        state = InitState.INITIALIZED;
        // Callbacks run after state flips, so isInitialized returns true and getters work inside
        // them.
        flushPendingCallbacks();
        // Must follow the state change, because registerSessionReceiver goes through
        // getBroadcastManager, which checks initialization.
        registerSessionReceiver();
        observeSession();
        // The background service is started at the end of every successful initialize.
        VroongTmsController.startBackgroundService();
    }

    /**
     * Ignored unless initialized.
     */
    public synchronized void onTrimMemory(int level) {
        if (state == InitState.INITIALIZED) {
            components.eventDispatcher.trimMemory(level);
        }
    }

    /**
     * From FAIL only the state resets; from INITIALIZED the dispatcher and the token receiver are
     * unregistered first. Nulling components leaves the getters with nothing to return until the
     * next initialize.
     */
    public synchronized void shutdown() {
        if (state != InitState.UNINITIALIZED) {
            if (state == InitState.INITIALIZED) {
                components.eventDispatcher.unregister(components.application);
                if (sessionReceiver != null) {
                    components.broadcastManager.unregisterReceiver(sessionReceiver);
                    sessionReceiver = null;
                }
            }
            components = null;
            state = InitState.UNINITIALIZED;
        }
    }

    public boolean isInitialized() {
        return state == InitState.INITIALIZED;
    }

    /**
     * Each getter calls Preconditions.checkInitialized before dereferencing components, which is
     * null outside a successful initialization.
     */
    public Context getContext() {
        Preconditions.checkInitialized();
        return components.application.getApplicationContext();
    }

    public AppDatabase getDatabase() {
        Preconditions.checkInitialized();
        return components.db;
    }

    public AppPreferences getStorage() {
        Preconditions.checkInitialized();
        return components.config;
    }

    public AuthSession getRequestQueue() {
        Preconditions.checkInitialized();
        return components.requestQueue;
    }

    public AuthManager getLoginManager() {
        Preconditions.checkInitialized();
        return components.loginManager;
    }

    public PushTokenUploader getTaskScheduler() {
        Preconditions.checkInitialized();
        return components.taskScheduler;
    }

    public S3Manager getS3Manager() {
        Preconditions.checkInitialized();
        return components.s3Manager;
    }

    public EventDispatcher getEventDispatcher() {
        Preconditions.checkInitialized();
        return components.eventDispatcher;
    }

    public NetworkComponents getSessionManager() {
        Preconditions.checkInitialized();
        return components.sessionManager;
    }

    public LocalBroadcastManager getBroadcastManager() {
        Preconditions.checkInitialized();
        return components.broadcastManager;
    }

    public DataStore getClientSession() {
        Preconditions.checkInitialized();
        return components.clientSession;
    }

    public SmsScheduler getPreferenceStore() {
        Preconditions.checkInitialized();
        return components.preferenceStore;
    }

    public SyncListener getPolicy() {
        Preconditions.checkInitialized();
        return components.policy;
    }

    /**
     * Runs on the initializing thread while the instance lock is held (Java locks are reentrant),
     * in the order the callbacks were queued.
     */
    private synchronized void flushPendingCallbacks() {
        for (CompletionListener callback : pendingCallbacks) {
            callback.onDone();
        }
        pendingCallbacks.clear();
    }

    /**
     * Acts on token transitions: null to a value starts the background service, a broadcast whose
     * new value is null stops it, and a change between two non-null tokens does nothing.
     */
    private void registerSessionReceiver() {
        IntentFilter filter = new IntentFilter(AuthSession.accessTokenChangedAction);
        sessionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String beforeValue = intent.getStringExtra(AuthSession.extraPrevValue);
                String afterValue = intent.getStringExtra(AuthSession.extraCurrValue);
                if (beforeValue == null && afterValue != null) {
                    VroongTmsController.startBackgroundService();
                } else if (afterValue == null) {
                    VroongTmsController.stopBackgroundService();
                }
            }
        };
        getBroadcastManager().registerReceiver(sessionReceiver, filter);
    }

    private void observeSession() {
        components.requestQueue.getObservers().registerObserver(SessionStateListener.getInstance());
    }

    /**
     * Only a missing key fails; any non-null string is returned unchecked.
     */
    private static String readMetaDataString(Bundle bundle,
                                             String key,
                                             ErrorType errorType,
                                             String message) {
        String value = bundle.getString(key);
        if (value == null) {
            throw new VroongTmsException(ErrorCategory.INITIALIZATION, errorType, message);
        }
        return value;
    }

    /**
     * FAIL is set only when the manifest metadata cannot be read.
     */
    private enum InitState {
        UNINITIALIZED, INITIALIZED, FAIL
    }

    /**
     * Every instance from one initialize call is held together and replaced as a unit, so getters
     * never mix parts from different initializations; it is published through the volatile
     * components field.
     */
    private static class Components {

        final Application                application;
        final String                     appLabel;
        final String                     clientId;
        final AppPreferences                   config;
        final AuthSession               requestQueue;
        final AuthManager                loginManager;
        final PushTokenUploader               taskScheduler;
        final EventDispatcher            eventDispatcher;
        final NetworkComponents                  sessionManager;
        final LocalBroadcastManager      broadcastManager;
        final DataStore                  clientSession;
        final AppDatabase db;
        final SmsScheduler preferenceStore;
        final S3Manager s3Manager;
        final SyncListener               policy;

        private Components(Application application,
                           String appLabel,
                           String clientId,
                           AppPreferences config,
                           AuthSession requestQueue,
                           AuthManager loginManager,
                           PushTokenUploader taskScheduler,
                           EventDispatcher eventDispatcher,
                           NetworkComponents sessionManager,
                           LocalBroadcastManager broadcastManager,
                           DataStore clientSession,
                           AppDatabase db,
                           SmsScheduler preferenceStore,
                           S3Manager s3Manager,
                           SyncListener policy) {
            this.application = application;
            this.appLabel = appLabel;
            this.clientId = clientId;
            this.config = config;
            this.requestQueue = requestQueue;
            this.loginManager = loginManager;
            this.taskScheduler = taskScheduler;
            this.eventDispatcher = eventDispatcher;
            this.sessionManager = sessionManager;
            this.broadcastManager = broadcastManager;
            this.clientSession = clientSession;
            this.db = db;
            this.preferenceStore = preferenceStore;
            this.s3Manager = s3Manager;
            this.policy = policy;
        }
    }
}

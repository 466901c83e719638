/*
 * Static entry point of the SDK. Most of its methods delegate to the single SdkManager held in
 * core, which gives access to storage, the auth session, the task DataStore and the network
 * services. The API methods return ApiCall objects with handlers already attached. Depending on
 * the method, these handlers write the result into the auth session or the settings, or into the
 * task DataStore on the database or IO looper. The ones attached by fetchItem and fetchRunSheets
 * also cancel pending run sheet upsert jobs. Push messages become Firebase JobDispatcher jobs. The
 * dispatcher is built lazily, and only when Google Play services are available.
 */
package com.teltedex.sdk.core.internal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.CompletionListener;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.IntCallback;
import com.teltedex.sdk.core.ModelChangeListener;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.RunSheetChangeListener;
import com.teltedex.sdk.core.VroongTmsSyncOptions;
import com.teltedex.sdk.core.StateListener;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.SyncListener;
import com.teltedex.sdk.core.VroongTmsBackgroundService;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.internal.network.BaseApiService;
import com.teltedex.sdk.core.internal.network.BatchRequest;
import com.teltedex.sdk.core.internal.network.MappedCall;
import com.teltedex.sdk.core.model.AddressSystem;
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
import com.teltedex.sdk.core.model.RunSheetTasks;
import com.teltedex.sdk.core.model.Sms;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload;
import com.teltedex.sdk.core.model.UrlShortenerResponsePayload;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VroongTmsController {

    /**
     * The one SdkManager behind every static method. Callbacks in this package, such as
     * ProfileUpdateCallback, reach it directly through this field.
     */
    static final SdkManager core = new SdkManager();

    /**
     * Set once by getJobDispatcher. It is volatile so that the unsynchronized first check in the
     * double-checked locking sees a fully built instance.
     */
    private static volatile FirebaseJobDispatcher jobDispatcher;

    /**
     * Double-checked lazy creation. When Play services are not available it throws a
     * RuntimeException and caches nothing, so every later call checks again. cancelAllJobs and the
     * run sheet completion handlers catch this, but dispatchPushMessage does not.
     */
    public static FirebaseJobDispatcher getJobDispatcher() {
        if (jobDispatcher == null) {
            synchronized (VroongTmsController.class) {
                if (jobDispatcher == null) {
                    Context context = getContext();
                    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    if (status != ConnectionResult.SUCCESS) {
                        throw new RuntimeException("Google play service is not available");
                    }
                    jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                }
            }
        }
        return jobDispatcher;
    }

    public static void init(Application client, DataStore taskService, SyncListener dataObservers, CompletionListener listener) {
        core.initialize(client, taskService, dataObservers, listener);
    }

    public static void onTrimMemory(int level) {
        core.onTrimMemory(level);
    }

    public static void shutdown() {
        core.shutdown();
    }

    public static boolean isInitialized() {
        return core.isInitialized();
    }

    public static Context getContext() {
        return core.getContext();
    }

    public static Driver getUser() {
        return core.getRequestQueue().getDriver();
    }

    public static AppDatabase getDatabase() {
        return core.getDatabase();
    }

    public static S3Manager getS3Manager() {
        return core.getS3Manager();
    }

    /**
     * The settings must already be stored. A null is reported through Preconditions.checkNotNull
     * with the label configInfo.
     */
    public static Company getConfigInfo() {
        Company settings = core.getStorage().getSettings();
        Preconditions.checkNotNull(settings, "configInfo");
        return settings;
    }

    public static void setConfigInfo(Company remoteConfig) {
        core.getStorage().setSettings(remoteConfig);
    }

    /**
     * This is the same DataStore that the success handlers in this package load run sheets and
     * tasks into.
     */
    public static DataStore getTaskService() {
        return core.getClientSession();
    }

    public static SyncListener getDataObservers() {
        return core.getPolicy();
    }

    /**
     * Points every API call at the given server (scheme, host and port, without a trailing
     * slash), in place of the default one.
     */
    public static void setServerUrl(String url) {
        BaseApiService.setServerUrl(url);
    }

    public static boolean isAuthenticated() {
        return core.getLoginManager().isLoggedIn();
    }

    static NetworkComponents getNetworkComponents() {
        return core.getSessionManager();
    }

    /**
     * Calls getDefault on the task DataStore and ignores its result. It then clears the access
     * token and the driver. It also sets the token-uploaded flag to false, which marks the push
     * token as not uploaded for the next session.
     */
    public static void clearSession() {
        core.getClientSession().getDefault();

        AuthSession context = core.getRequestQueue();
        context.setAccessToken((String) null);
        context.setDriver((Driver) null);
        context.setTokenUploaded(false);
    }

    /**
     * Returns the packed int that setDigit rewrites and getDigit reads one digit of.
     */
    public static int getAddressTypes() {
        return core.getStorage().getCurrentValue();
    }

    /**
     * Nothing happens when the token is unchanged, as judged by StringUtils.equal. A new token is
     * stored and marked as not uploaded. An upload is requested only when the new token is
     * non-empty and an access token exists, so a token set while logged out is stored but not
     * sent.
     */
    public static void setPushToken(String regid) {
        AuthSession context = core.getRequestQueue();
        String token = context.getPushToken();
        if (!StringUtils.equal(token, regid)) {
            context.setPushToken(regid);
            context.setTokenUploaded(false);
            String accessToken = context.getAccessToken();
            if (!StringUtils.isEmpty(regid) && accessToken != null) {
                SdkManager core = VroongTmsController.core;
                core.getTaskScheduler().requestUpload();
            }
        }
    }

    /**
     * The address system comes from name, or from the stored settings when name is null. Its
     * withDigit replaces one digit of the stored packed value, and the result is written back.
     */
    public static void setDigit(String name, int digit) {
        AddressSystem addressSystem;
        if (name != null) {
            addressSystem = AddressSystem.fromName(name);
        } else {
            Company settings = core.getStorage().getSettings();
            Preconditions.checkNotNull(settings, "remoteConfig");
            addressSystem = settings.getAddressSystem();
        }
        AppPreferences storage = core.getStorage();
        storage.setCurrentValue(addressSystem.withDigit(storage.getCurrentValue(), digit));
    }

    /**
     * Chooses the address system the same way setDigit does, checks it is not null, and reads the
     * digit at its position in the stored packed value.
     */
    public static int getDigit(String name) {
        AddressSystem addressSystem;
        if (name != null) {
            addressSystem = AddressSystem.fromName(name);
        } else {
            Company settings = core.getStorage().getSettings();
            Preconditions.checkNotNull(settings, "remoteConfig");
            addressSystem = settings.getAddressSystem();
        }
        Preconditions.checkNotNull(addressSystem, "addressSystem");
        return addressSystem.digitAt(core.getStorage().getCurrentValue());
    }

    public static void addProgressListener(IntCallback listener) {
        core.getStorage().addListener(listener);
    }

    public static void removeProgressListener(IntCallback listener) {
        core.getStorage().removeListener(listener);
    }

    /**
     * IllegalStateException and IllegalArgumentException thrown by registration are swallowed, so
     * adding a listener never fails with either of them.
     */
    public static void addListener(StateListener listener) {
        try {
            core.getEventDispatcher().registerObserver(listener);
        } catch (IllegalStateException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Returns false, instead of throwing, when unregistering raises either exception, and true
     * otherwise.
     */
    public static boolean removeListener(StateListener listener) {
        boolean result;
        try {
            core.getEventDispatcher().unregisterObserver(listener);
            result = true;
        } catch (IllegalStateException ex) {
            result = false;
        } catch (IllegalArgumentException ex) {
            result = false;
        }
        return result;
    }

    public static void addRunSheetListener(RunSheetChangeListener listener) {
        DataStore taskService = core.getClientSession();
        taskService.addChangeListener(listener);
    }

    public static boolean removeRunSheetListener(RunSheetChangeListener listener) {
        DataStore taskService = core.getClientSession();
        return taskService.removeChangeListener(listener);
    }

    public static void setPushVibrateEnabled(boolean enabled) {
        core.getStorage().setPushVibrateEnabled(enabled);
    }

    public static boolean isPushVibrateEnabled() {
        return core.getStorage().isPushVibrateEnabled();
    }

    public static void setPushSoundEnabled(boolean enabled) {
        core.getStorage().setPushSoundEnabled(enabled);
    }

    public static boolean isPushSoundEnabled() {
        return core.getStorage().isPushSoundEnabled();
    }

    public static void setNightMode(int mode) {
        core.getStorage().setNightMode(mode);
    }

    /**
     * Key-value pairs are kept in the auth session. upsertKeyValue and removeKeyValue change the
     * same collection.
     */
    public static List<KeyValue> getKeyValues() {
        return core.getRequestQueue().getTasks();
    }

    public static void addSms(Sms sms) {
        core.getPreferenceStore().schedule(sms);
    }

    public static void upsertKeyValue(KeyValue keyValue) {
        core.getRequestQueue().upsertTask(keyValue);
    }

    public static void removeKeyValue(String key) {
        core.getRequestQueue().removeTask(key);
    }

    public static int getNightMode() {
        return core.getStorage().getNightMode();
    }

    /**
     * Run sheet upserts, run sheet deletions and task updates each become one job scheduled with
     * mustSchedule. Any other message type, or null, schedules nothing. The dispatcher is fetched
     * first, so this method throws when Play services are missing.
     */
    public static void dispatchPushMessage(PushMessage message) {
        FirebaseJobDispatcher dispatcher = getJobDispatcher();
        Job job = null;
        if (message instanceof PushMessage.RunSheetUpsertedMessage) {
            job = RunSheetUpsertService.buildJob(dispatcher, (PushMessage.RunSheetUpsertedMessage) message);
        } else if (message instanceof PushMessage.RunSheetDeletedMessage) {
            PushMessage.RunSheetDeletedMessage msg = (PushMessage.RunSheetDeletedMessage) message;
            // For a deletion, the upsert job tag of the same run sheet goes to dispatcher.cancel before
            // the delete job is built.
            dispatcher.cancel(RunSheetUpsertService.jobTag(msg.getRunSheetId()));
            job = RunSheetDeleteService.buildJob(dispatcher, msg);
        } else if (message instanceof PushMessage.TaskUpdatedMessage) {
            job = TaskUpdateService.createJob(dispatcher, (PushMessage.TaskUpdatedMessage) message);
        }
        if (job != null) {
            dispatcher.mustSchedule(job);
        }
    }

    /**
     * Every failure is printed and swallowed, including the missing Play services case, so callers
     * can always call this.
     */
    public static void cancelAllJobs() {
        try {
            FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
            dispatcher.cancelAll();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void addModelListener(ModelChangeListener listener) {
        try {
            core.getRequestQueue().getObservers().registerObserver(listener);
        } catch (IllegalStateException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    public static boolean removeModelListener(ModelChangeListener listener) {
        boolean result;
        try {
            core.getRequestQueue().getObservers().unregisterObserver(listener);
            result = true;
        } catch (IllegalStateException ex) {
            result = false;
        } catch (IllegalArgumentException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Each call creates a new DriverSyncTask from the given options.
     */
    public static ApiCall<Void> startSync(VroongTmsSyncOptions options) {
        return new DriverSyncTask(options);
    }

    /**
     * On success, ProfileUpdateCallback saves the returned meta as the settings, which
     * getConfigInfo and the digit methods read.
     */
    public static ApiCall<Company2> fetchProfile() {
        ApiCall<Company2> call = core.getSessionManager().getFileService().getCompanies();
        return call.withSuccessHandler(ProfileUpdateCallback.getInstance());
    }

    public static ApiCall<LoginResponsePayload> login(String email, String password) {
        return core.getLoginManager().login(email, password);
    }

    public static ApiCall<Driver> logout() {
        return core.getLoginManager().logout();
    }

    /**
     * On success, the returned driver replaces the one in the auth session, so getUser reflects
     * it.
     */
    public static ApiCall<Driver> fetchDriver() {
        ApiCall<Driver> call = core.getSessionManager().getUploadService().getMe();
        AuthSession context = core.getRequestQueue();
        return call.withSuccessHandler(GlobalStateCallback.create(context));
    }

    public static ApiCall<Driver> updateDriver(UpdateDriverRequestPayload payload) {
        ApiCall<Driver> call = core.getSessionManager().getUploadService().updateMe(payload);
        AuthSession context = core.getRequestQueue();
        return call.withSuccessHandler(SyncStateCallback.create(context));
    }

    public static ApiCall<Driver> changePassword(String password, String passwordConfirmation) {
        return core.getSessionManager().getQueryService().createSession(password, passwordConfirmation);
    }

    /**
     * The completion handler cancels any pending upsert job for this run sheet id. The success
     * handler saves the fetched run sheet on the database looper.
     */
    public static ApiCall<RunSheet> fetchItem(String runSheetId) {
        ApiCall<RunSheet> call = core.getSessionManager().getSyncService().getRunSheet(runSheetId);
        return call
                .withCompletionHandler(RunSheetScheduleCallback.create(runSheetId))
                .withSuccessHandler(RepositoryDeleteCallback.create(core.getClientSession()), VroongTmsSdk.getDatabaseLooper());
    }

    /**
     * Covers local midnight today up to local midnight tomorrow. For example, a call at 15:30
     * gives a start of 00:00:00.000 today and an end 24 hours later, because Calendar.add rolls
     * over month and year ends.
     */
    public static ApiCall<List<RunSheet>> fetchTodayRunSheets() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = calendar.getTime();
        return fetchRunSheets(today, tomorrow);
    }

    /**
     * On completion, the upsert jobs of the current route's run sheets are cancelled on the
     * database looper. On success, the list goes to findAll on the IO looper.
     */
    public static ApiCall<List<RunSheet>> fetchRunSheets(Date startDate, Date endDate) {
        ApiCall<List<RunSheet>> call = core.getSessionManager().getSyncService().getRunSheets(startDate, endDate);
        return call
                .withCompletionHandler(ScheduleAllCallback.getInstance(), VroongTmsSdk.getDatabaseLooper())
                .withSuccessHandler(RepositoryListCallback.create(core.getClientSession()), VroongTmsSdk.getIoLooper());
    }

    /**
     * Task ids are grouped by run sheet id, and each group is sent as one createRunSheet call
     * inside a single BatchRequest. For example, t1 in rs1, t2 in rs2 and t3 in rs1 send
     * rs1:[t1,t3] and rs2:[t2]. The groups follow HashMap order rather than input order. An empty
     * list gives an empty batch.
     */
    public static ApiCall<Void> uploadItems(List<Task> tasks) {
        List<RunSheetTasks> sdkRoutes = new ArrayList<RunSheetTasks>();
        BatchRequest request = new BatchRequest();
        Map<String, List<String>> stringListMap = new HashMap<String, List<String>>();

        // Group task ids by their run sheet
        for (Task task : tasks) {
            String runsheetId = task.getRunsheetId();
            List<String> strings = stringListMap.get(runsheetId);
            if (strings == null) {
                strings = new ArrayList<String>();
                stringListMap.put(runsheetId, strings);
            }
            String taskId = task.getTaskId();
            strings.add(taskId);
        }

        for (String key : stringListMap.keySet()) {
            List<String> taskIds = stringListMap.get(key);
            // Lists are created only when a task is added, so this check passes for every group
            // that is built.
            if (taskIds != null && taskIds.size() > 0) {
                sdkRoutes.add(new RunSheetTasks(key, taskIds));
            }
        }

        for (RunSheetTasks sdkRoute : sdkRoutes) {
            ApiCall<Void> call = core.getSessionManager().getSyncService().createRunSheet(sdkRoute);
            request.addRequest(call);
        }

        // VoidMapper discards the per-call results. On success, SaveRouteCallback replays the same
        // groups into the DataStore on the database looper.
        MappedCall<List<Void>, Void> answer = new MappedCall<List<Void>, Void>(request, VoidMapper.getInstance());
        return answer.withSuccessHandler(SaveRouteCallback.create(sdkRoutes), VroongTmsSdk.getDatabaseLooper());
    }

    /**
     * On success, the tasks of the returned order are grouped by run sheet and passed to the
     * DataStore on the database looper.
     */
    public static ApiCall<Order> fetchOrder(String id) {
        ApiCall<Order> call = core.getSessionManager().getDataService().getOrder(id);
        return call.withSuccessHandler(TaskListCallback.getInstance(), VroongTmsSdk.getDatabaseLooper());
    }

    /**
     * The status change is sent for the order id. Its returned order is regrouped into the
     * DataStore, as in fetchOrder.
     */
    public static ApiCall<Order> updateOrder(String id, ResolutionPayload payload) {
        ApiCall<Order> call = core.getSessionManager().getAuthService().updateTaskStatus(id, payload);
        return call.withSuccessHandler(TaskListRefreshCallback.getInstance(), VroongTmsSdk.getDatabaseLooper());
    }

    /**
     * params maps ids to resolutions. All returned orders are merged into one grouping, and
     * DataStore.queryBy is called on it once.
     */
    public static ApiCall<List<Order>> batchUpdate(Map<String, ResolutionPayload> params) {
        ApiCall<List<Order>> call = core.getSessionManager().getAuthService().createTasks(params);
        return call.withSuccessHandler(TaskBatchCallback.getInstance(), VroongTmsSdk.getDatabaseLooper());
    }

    /**
     * No handler is attached, so nothing is stored locally after the upload.
     */
    public static ApiCall<Void> updateLocation(LatLng2 payload) {
        return core.getSessionManager().getUploadService().uploadLocation(payload);
    }

    public static ApiCall<UrlShortenerResponsePayload> shortenUrl(String url) {
        return core.getSessionManager().getPushService().shortenUrl(url);
    }

    /**
     * Starts the service only when VroongTmsBackgroundService.isEnabled allows it for this
     * context. Stopping is unconditional.
     */
    public static void startBackgroundService() {
        Context context = core.getContext();
        if (VroongTmsBackgroundService.isEnabled(context)) {
            context.startService(new Intent(context, VroongTmsBackgroundService.class));
            Log.d("VroongTmsCtrl", "Start background service");
        }
    }

    public static void stopBackgroundService() {
        Context context = core.getContext();
        context.stopService(new Intent(context, VroongTmsBackgroundService.class));
        Log.d("VroongTmsCtrl", "Stop background service");
    }

    public static RunSheetList getCurrentRoute() {
        DataStore taskService = core.getClientSession();
        return taskService.getCurrent();
    }
}

/*
 * Gives the UI layer one static entry point to the SDK: apart from its own fields, every member
 * forwards straight to VroongTmsSdk. Getters therefore fetch a fresh value on each read, and
 * request methods hand back the SDK's ApiCall unchanged. The object itself holds only the
 * navigator, the options switches and the permission array, and every caller in the process shares
 * them. init must run first, because it starts the SDK and then stores the navigator that screens
 * use to open one another.
 */
package com.teltedex.sdk.ui.common

import android.app.Application
import android.content.Context
import android.os.Looper
import com.teltedex.sdk.core.ApiCall
import com.teltedex.sdk.core.CompletionListener
import com.teltedex.sdk.core.DataStore
import com.teltedex.sdk.core.IntCallback
import com.teltedex.sdk.core.ModelChangeListener
import com.teltedex.sdk.core.RunSheetChangeListener
import com.teltedex.sdk.core.StateListener
import com.teltedex.sdk.core.SyncListener
import com.teltedex.sdk.core.VroongTmsSdk
import com.teltedex.sdk.core.VroongTmsSyncOptions
import com.teltedex.sdk.core.database.AppDatabase
import com.teltedex.sdk.core.internal.S3Manager
import com.teltedex.sdk.core.model.Company
import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.KeyValue
import com.teltedex.sdk.core.model.LoginResponsePayload
import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.core.model.PushMessage
import com.teltedex.sdk.core.model.ResolutionPayload
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.RunSheetList
import com.teltedex.sdk.core.model.Sms
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload
import com.teltedex.sdk.core.model.UrlShortenerResponsePayload

object AppSession {
    /**
     * Assigned only in init; reading it before init has finished throws
     * UninitializedPropertyAccessException, because the property is lateinit.
     */
    lateinit var navigator: BasePresenter

    /**
     * A mutable public field that starts as the SDK's permission array, so Java callers can read
     * or replace it directly.
     */
    @JvmField
    var requiredPermissions: Array<String> = VroongTmsSdk.REQUIRE_APP_PERMISSIONS

    /**
     * Switches for the order screen: callOnSms opens the call screen in place of the SMS app,
     * callOnComplete opens it in place of the completion dialog. Both start off.
     */
    class Options {
        @JvmField
        var callOnSms = false

        @JvmField
        var callOnComplete = false
    }

    /**
     * One shared Options instance; its fields can be changed, so a switch set anywhere is seen by
     * every later reader.
     */
    @JvmField
    val options = Options()

    /**
     * The arguments reach VroongTmsSdk.init in a different order from these parameters (repository
     * before callback), so keep that in mind when changing either signature. The last three
     * default to null, which lets callers pass only the application and the navigator.
     */
    @JvmStatic
    fun init(app: Application, navigator: BasePresenter, callback: SyncListener? = null, repository: DataStore? = null, onInitialized: CompletionListener? = null) {
        // The SDK is initialized before navigator is assigned, so if VroongTmsSdk.init throws,
        // navigator stays unset. Call this before any screen reaches navigator.
        VroongTmsSdk.init(app, repository, callback, onInitialized)
        this.navigator = navigator
    }

    /**
     * Passes the level through unchanged, so callers hand on whatever value their own onTrimMemory
     * received.
     */
    @JvmStatic
    fun onTrimMemory(level: Int) {
        VroongTmsSdk.onTrimMemory(level)
    }

    /**
     * Shuts down only the SDK; navigator keeps its value.
     */
    @JvmStatic
    fun stop() {
        VroongTmsSdk.shutdown()
    }

    /**
     * This and the getters below call VroongTmsSdk on every access and cache nothing here.
     */
    @JvmStatic
    val applicationContext: Context
        get() = VroongTmsSdk.getContext()

    @JvmStatic
    val database: AppDatabase
        get() = VroongTmsSdk.getDatabase()

    @JvmStatic
    val session: Driver?
        get() = VroongTmsSdk.getUser()

    @JvmStatic
    val remoteConfig: Company
        get() = VroongTmsSdk.getSettings()

    @JvmStatic
    val awsFileUploader: S3Manager
        get() = VroongTmsSdk.getS3Manager()

    /**
     * Nullable, because VroongTmsSdk.getListener may give back no listener.
     */
    @JvmStatic
    fun getApiConfig(): SyncListener? {
        return VroongTmsSdk.getListener()
    }

    @JvmStatic
    fun startBackgroundService() {
        VroongTmsSdk.startBackgroundService()
    }

    /**
     * The vibrate, sound and night-mode settings come as getter/setter pairs that go straight to
     * the SDK, with no check on the values.
     */
    @JvmStatic
    val isPushVibrateEnabled: Boolean
        get() = VroongTmsSdk.isPushVibrateEnabled()

    @JvmStatic
    fun setPushVibrateEnabled(enabled: Boolean) {
        VroongTmsSdk.setPushVibrateEnabled(enabled)
    }

    @JvmStatic
    val isPushSoundEnabled: Boolean
        get() = VroongTmsSdk.isPushSoundEnabled()

    @JvmStatic
    fun setPushSoundEnabled(enabled: Boolean) {
        VroongTmsSdk.setPushSoundEnabled(enabled)
    }

    @JvmStatic
    val nightMode: Int
        get() = VroongTmsSdk.getNightMode()

    @JvmStatic
    fun setNightMode(mode: Int) {
        VroongTmsSdk.setNightMode(mode)
    }

    @JvmStatic
    fun getUserSmsPresets(): List<KeyValue> {
        return VroongTmsSdk.getUserSmsPresets()
    }

    @JvmStatic
    fun addSmsPreset(preset: KeyValue) {
        VroongTmsSdk.addSmsPreset(preset)
    }

    @JvmStatic
    fun removeSmsPreset(id: String) {
        VroongTmsSdk.removeSmsPreset(id)
    }

    @JvmStatic
    fun addSms(sms: Sms) {
        VroongTmsSdk.addSms(sms)
    }

    @JvmStatic
    fun isAuthenticated() = VroongTmsSdk.isAuthenticated()

    @JvmStatic
    fun clearSession() {
        VroongTmsSdk.clearSession()
    }

    /**
     * A separate SDK getter from addressType and getAddressType, which read the type for one
     * address system.
     */
    @JvmStatic
    val addressTypes: Int
        get() = VroongTmsSdk.getAddressTypes()

    /**
     * The address type of the company's address system, the one a null system name stands for,
     * the same slot setAddressType writes.
     */
    @JvmStatic
    val addressType: Int
        get() = getAddressType(null)

    @JvmStatic
    fun setAddressType(addressType: Int) {
        // A null system name marks the company's address system, which addressType and
        // getAddressType(null) read back.
        VroongTmsSdk.setAddressType(null, addressType)
    }

    /**
     * Pass null to read the company's address system; any other name reads that system's type.
     */
    @JvmStatic
    fun getAddressType(addressSystem: String?): Int {
        return VroongTmsSdk.getAddressType(addressSystem)
    }

    /**
     * Hands the message to VroongTmsSdk.dispatchPushMessage, despite the "add" in this method's
     * name.
     */
    @JvmStatic
    fun addPushMessage(pushMessage: PushMessage) {
        VroongTmsSdk.dispatchPushMessage(pushMessage)
    }

    @JvmStatic
    fun cancelAllJobs() {
        VroongTmsSdk.cancelAllJobs()
    }

    /**
     * Unlike the state, run-sheet and model listeners, the progress remover returns nothing.
     */
    @JvmStatic
    fun addProgressListener(listener: IntCallback) {
        VroongTmsSdk.addProgressListener(listener)
    }

    @JvmStatic
    fun removeProgressListener(listener: IntCallback) {
        VroongTmsSdk.removeProgressListener(listener)
    }

    @JvmStatic
    fun addListener(observer: StateListener) {
        VroongTmsSdk.addListener(observer)
    }

    /**
     * Returns the Boolean that VroongTmsSdk.removeListener gives back; the run-sheet and model
     * removers below pass theirs through in the same way.
     */
    @JvmStatic
    fun removeListener(observer: StateListener): Boolean {
        return VroongTmsSdk.removeListener(observer)
    }

    @JvmStatic
    fun addRunSheetListener(listener: RunSheetChangeListener) {
        VroongTmsSdk.addRunSheetListener(listener)
    }

    @JvmStatic
    fun removeRunSheetListener(listener: RunSheetChangeListener): Boolean {
        return VroongTmsSdk.removeRunSheetListener(listener)
    }

    @JvmStatic
    fun addModelListener(listener: ModelChangeListener) {
        VroongTmsSdk.addModelListener(listener)
    }

    @JvmStatic
    fun removeModelListener(listener: ModelChangeListener): Boolean {
        return VroongTmsSdk.removeModelListener(listener)
    }

    @JvmStatic
    fun setPushToken(pushToken: String) {
        VroongTmsSdk.setPushToken(pushToken)
    }

    /* API Calls */

    @JvmStatic
    fun syncRequest(): ApiCall<Void> {
        // Builds a fresh default VroongTmsSyncOptions on each call, so callers cannot pass sync
        // options through this method.
        return VroongTmsSdk.startSync(VroongTmsSyncOptions())
    }

    @JvmStatic
    fun loginRequest(email: String, password: String): ApiCall<LoginResponsePayload> {
        return VroongTmsSdk.login(email, password)
    }

    @JvmStatic
    fun logoutRequest(): ApiCall<Driver> {
        return VroongTmsSdk.logout()
    }

    @JvmStatic
    fun updateDriverRequest(payload: UpdateDriverRequestPayload): ApiCall<Driver> {
        return VroongTmsSdk.updateDriver(payload)
    }

    @JvmStatic
    fun updatePasswordRequest(oldPassword: String, newPassword: String): ApiCall<Driver> {
        return VroongTmsSdk.changePassword(oldPassword, newPassword)
    }

    @JvmStatic
    fun runSheetRequest(runSheetId: String): ApiCall<RunSheet> {
        // The single id goes to VroongTmsSdk.fetchRunSheet, which returns one RunSheet.
        return VroongTmsSdk.fetchRunSheet(runSheetId)
    }

    /**
     * Maps to fetchTodayRunSheets, so the list covers only what that SDK call returns for today.
     */
    @JvmStatic
    fun listRunSheetsRequest(): ApiCall<List<RunSheet>> {
        return VroongTmsSdk.fetchTodayRunSheets()
    }

    @JvmStatic
    fun urlShortenerRequest(longUrl: String): ApiCall<UrlShortenerResponsePayload> {
        return VroongTmsSdk.shortenUrl(longUrl)
    }

    @JvmStatic
    fun reorderTasksRequest(tasks: List<Task>): ApiCall<Void> {
        // The list goes to the SDK in the order the caller supplies.
        return VroongTmsSdk.reorderTasks(tasks)
    }

    @JvmStatic
    fun orderRequest(orderId: String): ApiCall<Order> {
        return VroongTmsSdk.fetchOrder(orderId)
    }

    @JvmStatic
    fun completeTaskRequest(taskId: String, resolution: ResolutionPayload): ApiCall<Order> {
        return VroongTmsSdk.completeTask(taskId, resolution)
    }

    /**
     * The batch form of completeTaskRequest: the whole map goes out in one SDK call, which yields
     * a list of orders.
     */
    @JvmStatic
    fun completeTasksRequest(payload: Map<String, ResolutionPayload>): ApiCall<List<Order>> {
        return VroongTmsSdk.completeTasks(payload)
    }

    /* Cache access */

    @JvmStatic
    val runSheetCacheData: RunSheetList
        get() = VroongTmsSdk.getCurrentRoute()

    /* Threading */

    @JvmStatic
    val computationLooper: Looper
        get() = VroongTmsSdk.getComputationLooper()

    @JvmStatic
    val databaseLooper: Looper
        get() = VroongTmsSdk.getDatabaseLooper()
}

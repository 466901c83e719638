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
import com.teltedex.sdk.core.VroongTms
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
     * Assigned only in init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var navigator: BasePresenter

    @JvmField
    var requiredPermissions: Array<String> = VroongTms.REQUIRE_APP_PERMISSIONS

    @JvmStatic
    fun init(app: Application, navigator: BasePresenter, callback: SyncListener? = null, repository: DataStore? = null, onInitialized: CompletionListener? = null) {
        // The SDK is initialized before navigator is assigned, so if VroongTms.init throws,
        // navigator stays unset. Call this before any screen reaches navigator.
        VroongTms.init(app, repository, callback, onInitialized)
        this.navigator = navigator
    }

    @JvmStatic
    fun cancelNotification(level: Int) {
        VroongTms.setLogLevel(level)
    }

    @JvmStatic
    fun stop() {
        VroongTms.shutdown()
    }

    @JvmStatic
    fun getApplicationContext(): Context {
        return VroongTms.getApplicationContext()
    }

    @JvmStatic
    fun getDatabase(): AppDatabase {
        return VroongTms.getDatabase()
    }

    @JvmStatic
    fun getSession(): Driver? {
        return VroongTms.getUser()
    }

    @JvmStatic
    fun getRemoteConfig(): Company {
        return VroongTms.getRemoteConfig()
    }

    @JvmStatic
    fun getAwsFileUploader(): S3Manager {
        return VroongTms.getAwsFileUploader()
    }

    @JvmStatic
    fun getApiConfig(): SyncListener? {
        return VroongTms.getListener()
    }

    @JvmStatic
    fun clearSession() {
        VroongTms.reset()
    }

    @JvmStatic
    fun isLoggedIn() = VroongTms.isOffline()

    @JvmStatic
    fun setOfflineMode(enabled: Boolean) {
        VroongTms.setDebugMode(enabled)
    }

    @JvmStatic
    fun isOfflineMode() = VroongTms.isSyncing()

    @JvmStatic
    fun setSyncEnabled(isEnabled: Boolean) {
        VroongTms.setOffline(isEnabled)
    }

    @JvmStatic
    fun getUnreadCount(): Int {
        return VroongTms.getPageSize()
    }

    @JvmStatic
    fun setUnreadCount(count: Int) {
        VroongTms.setPageSize(count)
    }

    @JvmStatic
    fun getUserSmsPresets(): List<KeyValue> {
        return VroongTms.getUserSmsPresets()
    }

    @JvmStatic
    fun addSmsPreset(preset: KeyValue) {
        VroongTms.addPendingItem(preset)
    }

    @JvmStatic
    fun removeSmsPreset(id: String) {
        VroongTms.removeItem(id)
    }

    @JvmStatic
    fun addSms(sms: Sms) {
        VroongTms.addAction(sms)
    }

    @JvmStatic
    fun isSyncing() = VroongTms.isInitialized()

    @JvmStatic
    fun stopSync() {
        VroongTms.flush()
    }

    @JvmStatic
    fun getSyncVersion(): Int {
        return VroongTms.getCacheSize()
    }

    /**
     * The default count is the value stored under a null key, the same slot setDefaultCount
     * writes.
     */
    @JvmStatic
    fun getDefaultCount(): Int {
        return getCountFor(null)
    }

    @JvmStatic
    fun setDefaultCount(count: Int) {
        // A null key marks the default slot that getDefaultCount and getCountFor(null) read back.
        VroongTms.setPreference(null, count)
    }

    /**
     * Pass null to read the default count; any other key reads its own stored value.
     */
    @JvmStatic
    fun getCountFor(key: String?): Int {
        return VroongTms.getStoredCount(key)
    }

    @JvmStatic
    fun addPushMessage(pushMessage: PushMessage) {
        VroongTms.addEntry(pushMessage)
    }

    @JvmStatic
    fun syncNow() {
        VroongTms.reload()
    }

    @JvmStatic
    fun addProgressListener(listener: IntCallback) {
        VroongTms.addProgressListener(listener)
    }

    @JvmStatic
    fun removeProgressListener(listener: IntCallback) {
        VroongTms.removeProgressListener(listener)
    }

    @JvmStatic
    fun addListener(observer: StateListener) {
        VroongTms.addListener(observer)
    }

    /**
     * Returns the Boolean that VroongTms.removeListener gives back; the run-sheet and model
     * removers below pass theirs through in the same way.
     */
    @JvmStatic
    fun removeListener(observer: StateListener): Boolean {
        return VroongTms.removeListener(observer)
    }

    @JvmStatic
    fun addRunSheetListener(listener: RunSheetChangeListener) {
        VroongTms.addRunSheetListener(listener)
    }

    @JvmStatic
    fun removeRunSheetListener(listener: RunSheetChangeListener): Boolean {
        return VroongTms.removeRunSheetListener(listener)
    }

    @JvmStatic
    fun addModelListener(listener: ModelChangeListener) {
        VroongTms.addModelListener(listener)
    }

    @JvmStatic
    fun removeModelListener(listener: ModelChangeListener): Boolean {
        return VroongTms.removeModelListener(listener)
    }

    @JvmStatic
    fun setPushToken(pushToken: String) {
        VroongTms.setPushToken(pushToken)
    }

    /* API Calls */

    @JvmStatic
    fun syncRequest(): ApiCall<Void> {
        // Every call builds a fresh VroongTmsSyncOptions with default settings, so callers cannot
        // pass options through this path.
        return VroongTms.syncRequest(VroongTmsSyncOptions())
    }

    @JvmStatic
    fun loginRequest(email: String, password: String): ApiCall<LoginResponsePayload> {
        return VroongTms.loginRequest(email, password)
    }

    @JvmStatic
    fun logoutRequest(): ApiCall<Driver> {
        return VroongTms.logoutRequest()
    }

    @JvmStatic
    fun updateDriverRequest(payload: UpdateDriverRequestPayload): ApiCall<Driver> {
        return VroongTms.updateDriverRequest(payload)
    }

    @JvmStatic
    fun updatePasswordRequest(oldPassword: String, newPassword: String): ApiCall<Driver> {
        return VroongTms.updatePasswordRequest(oldPassword, newPassword)
    }

    @JvmStatic
    fun runSheetRequest(runSheetId: String): ApiCall<RunSheet> {
        // The single id goes to VroongTms.runSheetsRequest, which returns one RunSheet.
        return VroongTms.runSheetsRequest(runSheetId)
    }

    @JvmStatic
    fun listRunSheetsRequest(): ApiCall<List<RunSheet>> {
        return VroongTms.listRunSheetsRequest()
    }

    @JvmStatic
    fun urlShortenerRequest(longUrl: String): ApiCall<UrlShortenerResponsePayload> {
        return VroongTms.urlShortenerRequest(longUrl)
    }

    @JvmStatic
    fun reorderTasksRequest(tasks: List<Task>): ApiCall<Void> {
        return VroongTms.reorderTasksRequest(tasks)
    }

    @JvmStatic
    fun orderRequest(orderId: String): ApiCall<Order> {
        return VroongTms.orderRequest(orderId)
    }

    @JvmStatic
    fun completeTaskRequest(taskId: String, resolution: ResolutionPayload): ApiCall<Order> {
        return VroongTms.completeTaskRequest(taskId, resolution)
    }

    @JvmStatic
    fun completeTasksRequest(payload: Map<String, ResolutionPayload>): ApiCall<List<Order>> {
        return VroongTms.completeTasksRequest(payload)
    }

    /* Cache access */

    @JvmStatic
    fun getRunSheetCacheData(): RunSheetList {
        // Returns the SDK's cached run sheets without issuing an API call.
        return VroongTms.getRunSheetCacheData()
    }

    /* Threading */

    @JvmStatic
    fun getComputationLooper(): Looper {
        // A Looper drives exactly one thread; build a Handler on it to run work on the SDK's
        // computation thread.
        return VroongTms.getComputationLooper()
    }

    @JvmStatic
    fun getDatabaseLooper(): Looper {
        // Same pattern for the SDK's database thread; post database work through a Handler on this
        // Looper.
        return VroongTms.getDatabaseLooper()
    }
}

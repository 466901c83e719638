/*
 * Turns sync callbacks into driver notifications. Run sheets saved during a sync build up in an id
 * set, and active delivery tasks whose client name, client phone or address changed build up as
 * bit-flag payloads for one run sheet. Each save path replaces its in-memory field, reposts or
 * cancels its fixed-id notification, and then writes the value as JSON to private shared
 * preferences. Both values are reloaded at construction, so the counts survive a new instance.
 * onSyncFinished clears both stores and cancels every notification, and subclasses supply the
 * icon, the color and the intents each notification opens.
 */
package com.teltedex.sdk.ui.common.component.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.SyncListener
import com.teltedex.sdk.core.model.DriverStatus
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.metrics.UiHelper

/**
 * Subclasses give the small icon, the accent color and four intents; this class owns the
 * preference store and all notification posting.
 */
abstract class RunSheetNotifier(context: Context) : SyncListener {
    private val prefs = context.getSharedPreferences(pushNotificationPrefKey, Context.MODE_PRIVATE)
    private val notificationManager = NotificationManagerCompat.from(context)
    /**
     * Increments after each deletion notice so every notice keeps its own slot. It is not
     * persisted, so it restarts at 20000 for each new instance.
     */
    private var nextNotificationId: Int = summaryNotificationId

    @get:DrawableRes
    abstract val smallIcon: Int
    @get:ColorInt
    abstract val color: Int

    protected val context: Context = context

    /**
     * Opened when exactly one created run sheet is pending.
     */
    abstract fun createRunSheetIntent(runSheetId: String): Intent
    /**
     * Opened when exactly one order update is pending.
     */
    abstract fun createOrderIntent(runSheetId: String, orderId: String): Intent
    /**
     * Opened by the multi-update notification; the ids come from the payload map values.
     */
    abstract fun createOrderListIntent(runSheetId: String, orderIds: List<String>): Intent
    /**
     * Target for several created sheets and for deletion notices.
     */
    abstract fun createMainIntent(): Intent

    /**
     * These initializers read prefs, so they must stay below its declaration, because property
     * initializers run top to bottom.
     */
    private var orderUpdatedData = loadOrderUpdatedData()
    private var runSheetIds = loadRunSheetIds()


    /**
     * Returns null when nothing is stored or parsing throws. A stored JSON null literal also
     * parses to null.
     */
    private fun loadOrderUpdatedData() =
            prefs.getString(orderNotiDataKey, null)?.let {
                try {
                    StringUtils.gson.fromJson(it, OrderUpdatedData::class.java)
                } catch (e: Throwable) {
                    e.printStackTrace(); null
                }
            }


    /**
     * Never returns null: missing or unreadable data becomes an empty set.
     */
    private fun loadRunSheetIds() =
            (prefs.getString(runSheetNotiDataKey, null)?.let {
                try {
                    StringUtils.gson.fromJson<Set<String>>(it, SheetIdSetToken().type)
                } catch (e: Throwable) {
                    e.printStackTrace(); null
                }
            } ?: HashSet<String>())


    /**
     * Copies the set before adding, so the field is replaced rather than mutated. A duplicate id
     * leaves the size unchanged but still reposts the notification.
     */
    override fun onItemSaved(runSheet: RunSheet) {
        saveRunSheetIds(HashSet(runSheetIds).also { it.add(runSheet.runSheetId) })
    }

    /**
     * Updates post nothing here; field changes are detected per task in onSyncResult.
     */
    override fun onItemUpdated(runSheet: RunSheet) {}

    /**
     * Removing the sheet cancels the created notification once the set is empty. A separate
     * deletion notice that opens the main screen is posted either way.
     */
    override fun onItemDeleted(runSheet: RunSheet) {
        saveRunSheetIds(HashSet(runSheetIds).also { it.remove(runSheet.runSheetId) })
        val title = getStringRes(R.string.vt__notification__run_sheet_deleted__single__title)
        val content = getStringRes(R.string.vt__notification__run_sheet_deleted__single__content)
        val pendingIntent = PendingIntent.getActivity(context, 0, createMainIntent(), PendingIntent.FLAG_ONE_SHOT)
        showNotification(title, content, pendingIntent, nextNotificationId++)
    }

    /**
     * Pairs tasks by position, so newTasks must be aligned with prevTasks and at least as long.
     * Earlier payloads for the same run sheet are kept and merged. Stored data for a different run
     * sheet is replaced only if this call finds a change.
     */
    override fun onSyncResult(runSheetId: String, prevTasks: List<Task>, newTasks: List<Task>) {
        val updatedPayloads = HashMap<String, OrderUpdatedPayload>()
        val prevPayloads = orderUpdatedData?.takeIf { it.runSheetId == runSheetId }?.payloads
        prevPayloads?.let { updatedPayloads.putAll(it) }

        var isUpdated = false
        prevTasks.forEachIndexed { i, prev ->
            val new = newTasks[i]

            // Only active deliveries are checked. A task that became inactive or stopped being a
            // delivery is skipped, and any earlier payload for it stays.
            if (new.taskType == TaskType.DELIVERY && new.taskStatus.isActive) {
                // Example: name and address both changed give 0x1 or 0x4 = 5.
                var hasMeaningChange = 0
                if (new.client.name != prev.client.name) hasMeaningChange = hasMeaningChange or OrderUpdatedPayload.fieldClientName
                if (new.client.phone != prev.client.phone) hasMeaningChange = hasMeaningChange or OrderUpdatedPayload.fieldClientPhone
                if (new.taskType == TaskType.DELIVERY && prev.taskType == TaskType.DELIVERY &&
                        new.location.address != prev.location.address)
                    hasMeaningChange = hasMeaningChange or OrderUpdatedPayload.fieldDeliveryAddress

                if (hasMeaningChange > 0) {
                    isUpdated = true
                    // Keyed by order id, so a newer change to the same order replaces its earlier
                    // flags instead of combining them.
                    OrderUpdatedPayload(new.orderId, hasMeaningChange).let { updatedPayloads[it.orderId] = it }
                }
            }
        }

        // Saving only on a change avoids reposting when nothing new was found.
        if (isUpdated) saveOrderUpdatedData(OrderUpdatedData(runSheetId, updatedPayloads))
    }

    override fun onSyncFinished() {
        saveOrderUpdatedData(null)
        saveRunSheetIds(HashSet())
        notificationManager.cancelAll()
    }

    /**
     * Order: update the field, refresh the notification, then persist. Null is written as the JSON
     * text "null", which loads back as null.
     */
    private fun saveOrderUpdatedData(orderUpdateData: OrderUpdatedData?) {
        orderUpdatedData = orderUpdateData
        showOrderUpdatedNotification(orderUpdateData)
        prefs.edit().putString(orderNotiDataKey, StringUtils.gson.toJson(orderUpdateData)).apply()
    }

    private fun saveRunSheetIds(sheetIds: Set<String>) {
        runSheetIds = sheetIds
        showRunSheetCreatedNotification(sheetIds)
        prefs.edit().putString(runSheetNotiDataKey, StringUtils.gson.toJson(sheetIds)).apply()
    }


    /**
     * Zero payloads cancel the notification. Otherwise it posts only while a session exists and
     * the status is not LEFT; in any other case a posted notification is left as it is.
     */
    private fun showOrderUpdatedNotification(orderUpdateData: OrderUpdatedData?) {
        val count = orderUpdateData?.payloads?.size ?: 0
        if (count == 0) {
            notificationManager.cancel(runSheetNotificationId)
        } else {
            val status = AppSession.session?.status
            if (status != null && status != DriverStatus.LEFT) {
                // Non-null here, since a positive count needs payloads.
                orderUpdateData!!

                val title: String
                val content: String
                val intent: Intent

                if (count > 1) {
                    title = getFormattedString(R.string.vt__notification__order_updated__multiple__title, count)
                    content = getStringRes(R.string.vt__notification__order_updated__multiple__content)
                    intent = createOrderListIntent(orderUpdateData.runSheetId, orderUpdateData.payloads.values.map { it.orderId }.toList())
                } else {
                    // With one payload, its flags become the content. Example: flags 3 list the
                    // client name and client phone labels.
                    val item = ArrayList(orderUpdateData.payloads.values)[0]
                    title = getStringRes(R.string.vt__notification__order_updated__single__title)
                    val changedFields = buildChangedFieldsText(item.changed)
                    content = getFormattedString(R.string.vt__notification__order_updated__single__content, changedFields)
                    intent = createOrderIntent(orderUpdateData.runSheetId, item.orderId)
                }

                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
                showNotification(title, content, pendingIntent, runSheetNotificationId)
            }
        }
    }

    /**
     * Joins one label per set flag with ", ". Example: flags 6 give the phone and address labels,
     * and flags 0 give an empty string.
     */
    private fun buildChangedFieldsText(changeFlags: Int): String {
        val changedFields = ArrayList<String>()
        if ((OrderUpdatedPayload.fieldClientName and changeFlags) > 0)
            changedFields.add(getStringRes(R.string.vt__notification__order_updated__changed_field__client_name))
        if ((OrderUpdatedPayload.fieldClientPhone and changeFlags) > 0)
            changedFields.add(getStringRes(R.string.vt__notification__order_updated__changed_field__client_phone))
        if ((OrderUpdatedPayload.fieldDeliveryAddress and changeFlags) > 0)
            changedFields.add(getStringRes(R.string.vt__notification__order_updated__changed_field__delivery_address))
        return TextUtils.join(", ", changedFields)
    }

    /**
     * Same rules as the order-update notification: an empty set cancels, and posting needs a
     * session whose status is not LEFT.
     */
    private fun showRunSheetCreatedNotification(sheetIds: Set<String>) {
        val count = sheetIds.size
        if (count == 0) {
            notificationManager.cancel(orderNotificationId)
        } else {
            val status = AppSession.session?.status
            if (status != null && status != DriverStatus.LEFT) {
                val title: String
                val content: String
                val intent: Intent

                if (count > 1) {
                    title = getFormattedString(R.string.vt__notification__run_sheet_created__multiple__title, count)
                    content = getStringRes(R.string.vt__notification__run_sheet_created__multiple__content)
                    intent = createMainIntent()
                } else {
                    title = getStringRes(R.string.vt__notification__run_sheet_created__single__title)
                    content = getStringRes(R.string.vt__notification__run_sheet_created__single__content)
                    // The only element of the one-item set.
                    intent = createRunSheetIntent(sheetIds.first())
                }

                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
                showNotification(title, content, pendingIntent, orderNotificationId)
            }
        }
    }

    private fun showNotification(title: String, content: String, pendingIntent: PendingIntent, notificationId: Int) {
        // From API 26 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(channelId, getStringRes(R.string.vt__notification__channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        // BigTextStyle lets long content expand; auto-cancel removes the notification when tapped.
        val builder = NotificationCompat.Builder(context, channelId)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(title))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setColor(color)
                .setSmallIcon(smallIcon)

        // Vibration and sound follow the push vibrate and push sound settings; the pattern waits
        // 0 ms, then vibrates 500 ms.
        if(AppSession.isPushVibrateEnabled) builder.setVibrate(longArrayOf(0, 500))

        // Uses the device's default notification sound.
        if(AppSession.isPushSoundEnabled) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(notificationId, builder.build())
    }

    private fun getStringRes(@StringRes res: Int) = context.getString(res)
    private fun getFormattedString(@StringRes res: Int, vararg formatArgs: Any) = context.getString(res, *formatArgs)


    /**
     * A concrete subclass lets Gson see the generic set type at runtime.
     */
    class SheetIdSetToken : TypeToken<Set<String?>?>()


    /**
     * Persisted form: the change payloads for one run sheet, keyed by order id.
     */
    data class OrderUpdatedData(
            @SerializedName("runSheetId") val runSheetId: String,
            @SerializedName("payloads") val payloads: Map<String, OrderUpdatedPayload>
    )

    /**
     * changed holds the OR-ed field flags from the companion below.
     */
    data class OrderUpdatedPayload(
            @SerializedName("changed") val orderId: String,
            @SerializedName("orderId") val changed: Int) {
        companion object {
            // Bit flags for the order fields that changed
            val fieldClientName = 0x1
            val fieldClientPhone = 0x2
            val fieldDeliveryAddress = 0x4
        }
    }


    /**
     * Preference names and the channel id are passed through UiHelper.withUiPackage.
     */
    companion object {
        private val pushNotificationPrefKey = UiHelper.withUiPackage("PREF_PUSH_NOTIFICATION")
        private val orderNotiDataKey = UiHelper.withUiPackage("PARAM_ORDER_NOTI_DATA")
        private val runSheetNotiDataKey = UiHelper.withUiPackage("PARAM_RUN_SHEET_NOTI_DATA")

        /**
         * Each fixed id belongs to one building-up notification, so reposting replaces it.
         * Deletion notices count up from 20000.
         */
        private val runSheetNotificationId = 10001
        private val orderNotificationId = 10002
        private val summaryNotificationId = 20000
        private val channelId = UiHelper.withUiPackage("CHANNEL_RUN_SHEET")
    }
}

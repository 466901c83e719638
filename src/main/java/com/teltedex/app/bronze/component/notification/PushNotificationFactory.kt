/*
 * Provides the app-specific parts of RunSheetNotifier: the notification icon and accent color, and
 * the intents opened when a notification is tapped. Each intent wraps a deep-link URI built from
 * the scheme and host string resources and passes it to DynamicLinkActivity.createIntent, so every
 * tap is routed through that activity. All links carry source=push, letting the receiver tell them
 * apart from other entry points.
 */
package com.teltedex.app.bronze.component.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.splash.DynamicLinkActivity
import com.teltedex.sdk.ui.common.component.notification.RunSheetNotifier

class PushNotificationFactory(applicationContext: Context) : RunSheetNotifier(applicationContext) {
    public override val smallIcon: Int
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            R.mipmap.ic_launcher
        } else {
            R.drawable.ic_notification
        }

    /**
     * The color is resolved on every read through ContextCompat, which works on all API levels.
     */
    public override val color: Int
        get() = ContextCompat.getColor(
            context,
            R.color.vt__notification_bg
        )

    override fun createOrderIntent(runSheetId: String, orderId: String): Intent {
        val context = this.context
        return DynamicLinkActivity.createIntent(
            context,
            Uri.Builder()
                .apply {
                    scheme(context.getString(R.string.deeplink_scheme))
                    authority(context.getString(R.string.deeplink_host))
                    appendPath("run_sheets")
                    appendPath(runSheetId)
                    appendPath("orders")
                    appendPath(orderId)
                    appendQueryParameter("source", "push")
                }
                .build()
        )
    }

    override fun createOrderListIntent(runSheetId: String, orderIds: List<String>): Intent {
        val context = this.context
        return DynamicLinkActivity.createIntent(
            context,
            Uri.Builder()
                .apply {
                    scheme(context.getString(R.string.deeplink_scheme))
                    authority(context.getString(R.string.deeplink_host))
                    appendPath("run_sheets")
                    appendPath(runSheetId)
                    appendQueryParameter("source", "push")
                    // The key is repeated once per id. For ids a and b this adds focusOrderIds[]=a
                    // and focusOrderIds[]=b, with the brackets percent-encoded. An empty list adds
                    // nothing, which gives the same URI as createRunSheetIntent.
                    orderIds.forEach { appendQueryParameter("focusOrderIds[]", it) }
                }
                .build()
        )
    }

    override fun createRunSheetIntent(runSheetId: String): Intent {
        val context = this.context
        return DynamicLinkActivity.createIntent(
            context,
            Uri.Builder()
                .apply {
                    scheme(context.getString(R.string.deeplink_scheme))
                    authority(context.getString(R.string.deeplink_host))
                    appendPath("run_sheets")
                    appendPath(runSheetId)
                    appendQueryParameter("source", "push")
                }
                .build()
        )
    }

    override fun createMainIntent(): Intent {
        val context = this.context
        return DynamicLinkActivity.createIntent(
            context,
            Uri.Builder()
                .apply {
                    scheme(context.getString(R.string.deeplink_scheme))
                    authority(context.getString(R.string.deeplink_host))

                    appendPath("run_sheets")
                    appendQueryParameter("source", "push")
                    appendQueryParameter("selector_visibility", "true")
                }
                .build()
        )
    }
}

/*
 * Converts incoming FCM data messages into typed PushMessage objects and passes them to
 * AppSession. The data map needs a messageType key, which PushMessageAdapter maps to a class, and
 * a payload key holding JSON that Gson parses into that class. Messages missing either key, or
 * with a type that has no mapped class, are dropped silently.
 */
package com.teltedex.app.bronze.component.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.model.PushMessage
import com.teltedex.sdk.core.model.PushMessageAdapter
import com.teltedex.sdk.ui.common.AppSession

class FcmListenerService : FirebaseMessagingService() {
    companion object {
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        if (message != null) {
            message.from
            val data = message.data
            val notification = message.notification
            if (notification != null) {
                // The notification body is only logged, with an empty string used when the body is
                // null. It does not decide whether the data is processed.
                Log.d("TEST11", notification.body ?: "")
            }
            val gson = StringUtils.gson
            // Any throwable from parsing or storing, such as malformed payload JSON, is caught and
            // its stack trace printed, so one bad message does not escape the handler.
            try {
                val messageType = data["messageType"]
                if (messageType != null) {
                    val messagePayload = data["payload"]
                    if (messagePayload != null) {
                        val messageClass: Class<out PushMessage>? =
                            PushMessageAdapter.classForMessageType(messageType)
                        if (messageClass != null) {
                            val pushMessage: PushMessage =
                                gson.fromJson(messagePayload, messageClass)
                            AppSession.addPushMessage(pushMessage)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}

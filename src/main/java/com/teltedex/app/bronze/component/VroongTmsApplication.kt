/*
 * Application entry point that wires up the SDK session. On create it initialises AppSession with
 * this app's navigator and a push notification factory. It forwards memory-trim levels to the
 * session and stops it on terminate.
 */
package com.teltedex.app.bronze.component

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.teltedex.app.bronze.component.notification.PushNotificationFactory
import com.teltedex.sdk.ui.common.AppSession

class VroongTmsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppSession.init(this, AppNavigator(), PushNotificationFactory(applicationContext))
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppSession.onTrimMemory(level)
    }

    override fun onTerminate() {
        super.onTerminate()
        AppSession.stop()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex is installed in attachBaseContext, which runs before onCreate.
        MultiDex.install(this)
    }
}

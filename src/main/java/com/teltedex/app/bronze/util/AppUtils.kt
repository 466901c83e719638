/*
 * App-wide helpers. One adapts an SDK ApiCall into an RxJava Single through RequestRxAdapter. The
 * other reads the installed version name. progressDialogs holds its activity keys weakly.
 */
package com.teltedex.app.bronze.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import com.teltedex.sdk.core.ApiCall
import com.teltedex.sdk.ui.common.metrics.RequestRxAdapter
import io.reactivex.Single
import java.util.WeakHashMap

object AppUtils {

private val progressDialogs = WeakHashMap<Activity, ProgressDialog>()

fun <T> requestSingle(request: ApiCall<T>): Single<T> {
    return RequestRxAdapter.toSingle(request)
}

fun getVersionName(context: Context): String {
    return try {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        "0.0.0"
    }

}
}

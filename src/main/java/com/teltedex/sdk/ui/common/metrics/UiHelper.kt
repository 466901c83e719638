/*
 * Groups static UI helpers for the SDK screens: unit conversion, dialog and toast styling, a
 * self-removing layout listener, launching system settings, bitmap encoding, URI permission grants
 * and a run sheet lookup. Most helpers act only on their arguments. fetchRunSheet is the
 * exception: it reads AppSession's cache on the database looper and, on a miss, switches to
 * AppSession's run sheet request.
 */
package com.teltedex.sdk.ui.common.metrics

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import com.teltedex.sdk.core.VroongTmsError.ErrorCategory
import com.teltedex.sdk.core.VroongTmsError.ErrorType
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.io.ByteArrayOutputStream
import java.util.WeakHashMap

object UiHelper {
    private val progressDialogs = WeakHashMap<Activity, ProgressDialog>()

    @JvmStatic
    fun withUiPackage(name: String): String {
        // Builds a fully qualified name under the UI package, e.g. "home.MainActivity" becomes
        // "com.teltedex.sdk.ui.home.MainActivity".
        return "com.teltedex.sdk.ui.$name"
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // Scales by the display density and then rounds to the nearest pixel, e.g. 10.5dp at
        // density 1.5 gives 15.75 and returns 16.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        return Math.round(px)
    }

    @JvmStatic
    fun <T : Dialog> applyDialogStyle(dialog: T): T {
        // The dialog is shown first so that its window holds the inflated content; looking up the
        // message view before that could find nothing.
        if (!dialog.isShowing) {
            dialog.show()
        }

        val window = dialog.window!!
        val message = window.findViewById(android.R.id.message) as TextView?
        if (message != null) {
            // The resource-only setTextAppearance overload exists from API 23; older devices need
            // the variant that also takes a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message.setTextAppearance(R.style.VroongTmsStyle_TextAppearance_Dialog_Body)
            } else {
                message.setTextAppearance(dialog.context, R.style.VroongTmsStyle_TextAppearance_Dialog_Body)
            }
        }
        return dialog
    }

    @JvmStatic
    fun makeToast(context: Context, textResId: Int, duration: Int): Toast {
        val text = context.getString(textResId)
        return makeToast(context, text, duration)
    }

    @JvmStatic
    fun makeToast(context: Context, text: String, duration: Int): Toast {
        val layout = LayoutInflater.from(context).inflate(R.layout.vt__toast, null, false)
        val textView = layout.findViewById<TextView>(R.id.text)
        textView.text = text
        // Built on the application context rather than the given one; the returned toast is not
        // shown, so the caller must call show().
        val toast = Toast(context.applicationContext)
        // Lifts the toast 100dp above the bottom edge, e.g. 200px on a density 2.0 screen.
        val bottomMargin = dpToPx(context, 100f)
        toast.setGravity(Gravity.BOTTOM, 0, bottomMargin)
        toast.duration = duration
        toast.setView(layout)
        return toast
    }

    // Runs the action on every global layout until it returns true or throws.
    @JvmStatic
    fun onGlobalLayoutUntil(view: View, action: Function0<Boolean>): Boolean {
        val observer = view.viewTreeObserver
        // A dead observer cannot take listeners, so nothing is registered and false tells the
        // caller the action will never run.
        if (!observer.isAlive) {
            return false
        }

        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Defaulting to false keeps the listener registered, so the action runs again on
                // the next layout pass.
                var done = false
                try {
                    done = action()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A thrown exception counts as finished, so a failing action is not retried on
                    // every later layout.
                    done = true
                }

                if (done) {
                    // The observer is fetched again because the one captured at registration may
                    // have died since, and removing a listener from a dead observer throws.
                    val obs = view.viewTreeObserver
                    if (obs.isAlive) {
                        obs.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        })
        return true
    }

    @JvmStatic
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI points the details screen at the calling app's own package.
        intent.data = Uri.parse("package:" + context.packageName)
        // NEW_TASK allows starting from a non-activity context; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and recents once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(intent)
    }

    @JvmStatic
    fun openLocationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(intent)
    }

    @JvmStatic
    fun encodeBase64(image: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int): String {
        val byteArrayOS = ByteArrayOutputStream()
        image.compress(compressFormat, quality, byteArrayOS)
        // Base64.DEFAULT wraps its output, so the result contains a line break every 76
        // characters.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT)
    }

    @JvmStatic
    fun grantUriPermissionToHandlers(context: Context, intent: Intent, uri: Uri) {
        val packageManager = context.packageManager
        val packageFlag = PackageManager.MATCH_DEFAULT_ONLY
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, i.e. those that
        // could receive this intent when it is launched implicitly; an empty result grants
        // nothing.
        val packageList = packageManager.queryIntentActivities(intent, packageFlag)
        for (info in packageList) {
            val packageName = info.activityInfo.packageName
            val modeFlag = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            context.grantUriPermission(packageName, uri, modeFlag)
        }
    }

    // Looks the run sheet up in the local cache and falls back to a run sheet request when it is missing.
    @JvmStatic
    fun fetchRunSheet(runSheetId: String): Single<RunSheet> =
            Single.fromCallable {
                // Runs on the database looper through the subscribeOn below; a cache miss becomes
                // RUN_SHEET_NOT_FOUND so that the next step can recover.
                AppSession.runSheetCacheData.findRunSheet(runSheetId)
                        ?: throw VroongTmsException(
                                ErrorCategory.INTERNAL,
                                ErrorType.RUN_SHEET_NOT_FOUND,
                                "Failed to find run sheet id $runSheetId")
            }
                    .subscribeOn(AndroidSchedulers.from(AppSession.databaseLooper))
                    .onErrorResumeNext(Function<Throwable, SingleSource<out RunSheet>> {
                        when ((it as? VroongTmsException)?.error?.type) {
                            // Both not-found types trigger the request, e.g. a miss for id "42"
                            // subscribes to runSheetRequest("42"), and its result becomes the
                            // emitted run sheet.
                            ErrorType.ENTITY_NOT_FOUND,
                            ErrorType.RUN_SHEET_NOT_FOUND ->
                                AppSession.runSheetRequest(runSheetId).toSingle()
                            else ->
                                Single.error(it)
                        }
                    })
                    // A missing entity is reported as a missing run sheet.
                    .onErrorResumeNext(Function<Throwable, SingleSource<out RunSheet>> { throwable ->
                        val mappedThrowable = when (throwable) {
                            is VroongTmsException ->
                                when (throwable.error.type) {
                                    // This handler also sees failures from the fallback request,
                                    // so an ENTITY_NOT_FOUND coming from it is rewritten while
                                    // keeping its category, message and detail.
                                    ErrorType.ENTITY_NOT_FOUND ->
                                        VroongTmsException(throwable.error.category,
                                                ErrorType.RUN_SHEET_NOT_FOUND, throwable.message, throwable.detail)
                                    else ->
                                        throwable
                                }
                            else ->
                                throwable
                        }
                        Single.error(mappedThrowable)
                    })
}

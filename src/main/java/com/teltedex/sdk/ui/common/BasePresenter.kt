/*
 * Defines how screens open one another: a subclass supplies each destination, and AppSession keeps
 * one instance as its navigator. The two launch helpers decide whether a result comes back, and
 * auth is the only destination built here.
 */
package com.teltedex.sdk.ui.common

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients

abstract class BasePresenter {

    /**
     * A non-null requestCode, even 0, starts the activity for a result that comes back to this
     * fragment's onActivityResult; null starts it with no result.
     */
    protected fun launch(fragment: Fragment, requestCode: Int?, intent: Intent) {
        if (requestCode != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            fragment.startActivity(intent)
        }
    }

    /**
     * The same rule as the fragment overload, except that any result comes back to the activity.
     */
    protected fun launch(activity: Activity, requestCode: Int?, intent: Intent) {
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }

    abstract fun openHome(origin: Activity, requestCode: Int?)


    /**
     * Builds the intent from the fragment's context, the optional intent and clearTask, then
     * launches it through the fragment so that any result returns there.
     */
    fun auth(fragment: Fragment, intent: Intent? = null, clearTask: Boolean = false, requestCode: Int? = null) {
        val i = VroongTmsAuthActivity.createIntent(fragment.context, intent, clearTask)
        launch(fragment, requestCode, i)
    }

    /**
     * An override inherits these default values and cannot declare its own, so every caller gets
     * null for an omitted highlightTaskId or requestCode.
     */
    abstract fun map(origin: Fragment, runSheetId: String, highlightTaskId: String? = null, requestCode: Int? = null)

    abstract fun sms(origin: Fragment, taskId: String, phoneNumber: String, requestCode: Int? = null)


    /**
     * The fragment overload of the activity openHome; both require requestCode to be given, even
     * when it is null.
     */
    abstract fun openHome(fragment: Fragment, requestCode: Int?)

    abstract fun passwordChange(origin: Fragment, requestCode: Int? = null)

    abstract fun contactChange(origin: Fragment, requestCode: Int? = null)

    abstract fun settings(origin: Fragment, requestCode: Int? = null)

    abstract fun profile(origin: Fragment, requestCode: Int? = null)

    /**
     * Unlike the other fragment openers, requestCode has no default here, so every call must pass
     * it.
     */
    abstract fun openRecipientPicker(fragment: Fragment, options: List<AlternativeRecipients>, task: Task, requestCode: Int?)

}

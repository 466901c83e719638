/*
 * Provides the shared base for the error handlers: it wraps an activity or fragment in a
 * HandlerHost and keeps a map from tag to callback. Subclasses read the context and fragment
 * manager from the host when they show dialogs, consult handlers by tag before their own default
 * behaviour, and override onDialogResult while calling super.
 */
package com.teltedex.sdk.ui.common.error

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * Base class for handling exception
 */
abstract class ExceptionHandler {

    interface HandlerHost {
        val context: Context?
        val fragmentManager: FragmentManager?
        fun finish()
    }

    /**
     * Holds the fragment weakly, so the handler never keeps it alive; once it is collected every
     * property yields null.
     */
    protected class FragmentHost(fragment: Fragment) : HandlerHost {
        private val fragmentRef = WeakReference(fragment)

        val fragment: Fragment?
            get() = fragmentRef.get()

        override val context: Context?
            get() = fragmentRef.get()?.context

        override val fragmentManager: FragmentManager?
            get() = fragmentRef.get()?.childFragmentManager

        /**
         * Finishes the fragment's activity, not just the fragment, and skips it when the activity
         * is already finishing.
         */
        override fun finish() {
            fragmentRef.get()?.activity?.let {
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
    }

    protected class ActivityHost(activity: AppCompatActivity) : HandlerHost {
        /**
         * Weak reference for the same reason as FragmentHost; here the context is the activity
         * itself.
         */
        private val activityRef = WeakReference(activity)

        val activity: AppCompatActivity?
            get() = activityRef.get()

        override val context: Context?
            get() = activityRef.get()

        override val fragmentManager: FragmentManager?
            get() = activityRef.get()?.supportFragmentManager

        override fun finish() {
            activityRef.get()?.let {
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
    }

    constructor(activity: AppCompatActivity) {
        host = ActivityHost(activity)
    }

    constructor(fragment: Fragment) {
        host = FragmentHost(fragment)
    }

    protected val host: HandlerHost
    /**
     * The string "null" stands for the null tag, so a null tag and the literal "null" share one
     * map slot.
     */
    protected val defaultTag = "null"

    private val handlerMap = hashMapOf<String, (tr: Throwable, extras: Bundle?) -> Boolean>()

    protected val handlers: Map<String, (tr: Throwable, extras: Bundle?) -> Boolean>
        get() = handlerMap

    @JvmOverloads
    open fun registerHandler(tag: String? = null, handler: (tr: Throwable, extras: Bundle?) -> Boolean): ExceptionHandler {
        if (tag == null) {
            handlerMap[defaultTag] = handler
        } else {
            handlerMap[tag] = handler
        }
        return this
    }

    @CallSuper
    open fun onDialogResult(tag: String, requestCode: Int, bundle: Bundle?): Boolean {
        return false
    }
}

/*
 * Ties a view to a state store and an interactor for as long as the view is attached to a window.
 * On attach it binds the interactor, registers lifecycle callbacks for its host activity or
 * fragment, and subscribes a state adapter; on detach it undoes these steps. Host resume and pause
 * events are forwarded to the view only while it is attached. Actions sent through dispatchAction
 * come out on globalActions, while Toast and Snackbar events are shown directly. attachActivity or
 * attachFragment may be called before or after window attachment.
 */
package com.teltedex.sdk.ui.common.component.mvi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.Toast
import com.teltedex.sdk.core.IntCallback
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.VroongSnackbar as AppSnackbar
import com.teltedex.sdk.ui.common.component.base.BaseView
import com.teltedex.sdk.ui.common.component.base.LifecycleFrameLayout
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateAction
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

@Suppress("MemberVisibilityCanPrivate", "UNCHECKED_CAST")
abstract class MviView<VS : UiState, out I : MviContract.MviPresenter> constructor(context: Context, protected val stateStorage: StateStore<GlobalState<VS>>, protected val exceptionHandler: CommonExceptionHandler, protected val router: ActionDispatcher?)
	: BaseView(context), MviContract.MviView, IntCallback {

    companion object {
        /**
         * Only resume and pause do anything, and only for the target activity while the view is
         * attached; every other callback is a no-op.
         */
        private fun buildActivityCallbacks(
            targetActivity: Activity,
            view: MviView<*, *>
        ): Application.ActivityLifecycleCallbacks {
            return object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityResumed(activity: Activity) {
                    if (activity == targetActivity && view.isActive()) {
                        view.resume()
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    if (activity == targetActivity && view.isActive()) {
                        view.pause()
                    }
                }

                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityDestroyed(activity: Activity) {}
                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle?
                ) {
                }

                override fun onActivityStopped(activity: Activity) {}
            }
        }

        /**
         * Mirrors the activity callbacks: it calls the superclass first, then forwards resume or
         * pause only for the target fragment while the view is attached.
         */
        private fun buildFragmentCallbacks(
            targetFragment: Fragment,
            view: MviView<*, *>
        ): FragmentManager.FragmentLifecycleCallbacks {
            return object : FragmentManager.FragmentLifecycleCallbacks() {

                override fun onFragmentResumed(manager: FragmentManager, fragment: Fragment) {
                    super.onFragmentResumed(manager, fragment)
                    if (fragment == targetFragment && view.isActive()) {
                        view.resume()
                    }
                }

                override fun onFragmentPaused(manager: FragmentManager, fragment: Fragment) {
                    super.onFragmentPaused(manager, fragment)
                    if (fragment == targetFragment && view.isActive()) {
                        view.pause()
                    }
                }
            }
        }
    }
	
	override val uiScheduler: Scheduler = AndroidSchedulers.mainThread()

	/**
	 * A PublishSubject keeps no history, so actions dispatched before anyone subscribes are
	 * dropped.
	 */
	private val globalActionSubject = PublishSubject.create<UiAction>()
	override val globalActions: Observable<UiAction> = globalActionSubject
	
	/**
	 * Created on first access rather than in the constructor, so createInteractor is not invoked
	 * while the base constructors are running.
	 */
	protected val interactor: I by lazy { createInteractor(stateStorage, exceptionHandler, router) }
	
	var attachedActivity: MviActivity<VS, out MviContract.MviPresenter>? = null
		private set
	
	var attachedFragment: MviFragment<VS, out MviContract.MviPresenter>? = null
		private set
	
	/**
	 * These closures capture the current host's callback object and are replaced on each attach
	 * call, so they always refer to the latest host.
	 */
	private var registerCallbacks: (() -> Unit)? = null
	private var unregisterCallbacks: (() -> Unit)? = null
	
	/**
	 * Unregisters the previous host's callbacks before replacing them. If the view is already
	 * attached, the new callbacks are registered now; otherwise onAttachedToWindow registers them.
	 * Switching from a fragment to an activity also clears attachedFragment.
	 */
	open fun attachActivity(activity: MviActivity<VS, out MviContract.MviPresenter>) {
		unregisterCallbacks?.invoke()
		val application = activity.application
		val call = buildActivityCallbacks(activity, this)
		registerCallbacks = { application.registerActivityLifecycleCallbacks(call) }
		unregisterCallbacks = { application.unregisterActivityLifecycleCallbacks(call) }
		
		attachedFragment = null
		attachedActivity = activity
		if (ViewCompat.isAttachedToWindow(this)) {
			registerCallbacks?.invoke()
		}
	}
	
	open fun attachFragment(fragment: MviFragment<VS, out MviContract.MviPresenter>) {
		unregisterCallbacks?.invoke()
		// The manager is held weakly, so the closures do not keep it alive; if it is gone or was
		// null, registering and unregistering silently do nothing.
		val manager = WeakReference(fragment.fragmentManager)
		val call = buildFragmentCallbacks(fragment, this)
		// Passing false means callbacks fire only for fragments of this manager, not for nested
		// child fragments.
		registerCallbacks = { manager.get()?.registerFragmentLifecycleCallbacks(call, false) }
		unregisterCallbacks = { manager.get()?.unregisterFragmentLifecycleCallbacks(call) }
		
		attachedFragment = fragment
		attachedActivity = null
		if (ViewCompat.isAttachedToWindow(this)) {
			registerCallbacks?.invoke()
		}
	}
	
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The interactor is bound only when it reports that it is not initialized.
		if (interactor != null && !interactor!!.isInitialized) {
			interactor!!.bind()
		}
		// Unregistering first ensures that repeated window attachments never register the same
		// callback object twice.
		unregisterCallbacks?.invoke()
		registerCallbacks?.invoke()
		attachStateAdapter()
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// After detaching, the interactor is unbound and the host callbacks are removed, so resume
		// and pause stop reaching this view.
		interactor?.unbind()
		unregisterCallbacks?.invoke()
		detachStateAdapter()
	}
	
	/**
	 * Listens for progress while resumed, and resynchronises the store's address type with the
	 * session's value through the action stream, but only when the two differ.
	 */
	override fun resume() {
		super.resume()
		AppSession.addProgressListener(this)
		val addressTypes = AppSession.addressTypes
		if (stateStorage.state.addressType != addressTypes) {
			dispatchAction(UiAction.SetAddressType(addressTypes))
		}
	}
	
	override fun pause() {
		// The listener is removed before the superclass pause runs, the reverse of the order used
		// in resume.
		AppSession.removeProgressListener(this)
		super.pause()
	}
	
	protected fun dispatchAction(action: UiAction) {
		globalActionSubject.onNext(action)
	}
	
	/**
	 * Each progress report becomes a SetAddressType action carrying the reported type.
	 */
	override fun onProgress(type: Int) {
		dispatchAction(UiAction.SetAddressType(type))
	}
	
	override val loadingState: Observable<Boolean> get() {
		// Emits true for each RESUMED lifecycle event and false for any other event.
		return lifecycle.map { event -> event == LifecycleFrameLayout.LifecycleState.RESUMED }
	}
	
	override fun <T> Observable<T>.bind(): Observable<T> = takeUntilDetached(this)
	
	override fun applyGlobalTransform(action: StateAction) {
        // Only Toast and Snackbar events are handled; every other action is ignored. A Toast with
        // no time falls back to LENGTH_SHORT.
        when {
            action is UiEvent.Toast -> UiHelper.makeToast(context, action.text, action.time
                ?: Toast.LENGTH_SHORT).show()
            action is UiEvent.Snackbar -> {
                // A Snackbar needs the inflated content view as its anchor; if inflation produced
                // no view, nothing is shown.
                contentView?.let {
                    // -1 is Snackbar.LENGTH_SHORT
                    AppSnackbar.make(it, action.time ?: -1)
                        .setText(action.text)
                        .setAction(action.actionText, View.OnClickListener {
                            action.action?.invoke()
                        })
                        .show()
                }
            }
        }
    }
	
	protected open fun createStateAdapter(): StateObserverList<GlobalState<VS>> = StateObserverList()
	private var stateAdapter: StateObserverList<GlobalState<VS>>? = null
	
	/**
	 * Any previous adapter is removed first, then a fresh one is registered. The current state is
	 * pushed at once with a null previous state, so observers render immediately without waiting
	 * for a change.
	 */
	open fun attachStateAdapter() {
		detachStateAdapter()
		stateAdapter = createStateAdapter()
		stateStorage.addConsumer(stateAdapter!!)
		stateAdapter!!.invoke(null, stateStorage.state)
	}
	
	open fun detachStateAdapter() {
		// The store consumer is removed, but the reference is kept; the next attach removes it
		// again before replacing it.
		if (stateAdapter != null) {
			stateStorage.removeConsumer(stateAdapter!!)
		}
	}
	
	/**
	 * This is invoked at most once per view, through the lazy interactor property.
	 */
	protected abstract fun createInteractor(stateStorage: StateStore<GlobalState<VS>>, exceptionHandler: CommonExceptionHandler, router: ActionDispatcher?): I
}

/*
 * Drives the side-menu drawer in an MVI setup: logout and status-button clicks, menu-row clicks
 * and internal events are merged into one stream that `intents()` exposes. Commands that come back
 * are routed through `ActionHandler`, which shows confirm dialogs and toasts, navigates, or runs
 * the logout request. Dialog answers and driver updates are pushed back into the same stream
 * through `actionSubject`. The state subscribers render the driver name, the status buttons and
 * the menu list. Listeners are paired with lifecycle callbacks: the broadcast receiver with
 * start/stop, the driver listener with resume/pause, and the logout subscription is disposed on
 * destroy.
 */
package com.teltedex.app.bronze.component.sidemenu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.jakewharton.rxbinding2.view.RxView
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.main.MainActivity
import com.teltedex.app.bronze.component.sidemenu.SideMenuAction.IdleSideMenuAction
import com.teltedex.app.bronze.component.sidemenu.SideMenuAction.NoopSideMenuAction
import com.teltedex.app.bronze.component.sidemenu.SideMenuAction.NavigateChangeStatusCompleted
import com.teltedex.app.bronze.component.sidemenu.SideMenuAction.NavigateChangeStatusConfirm
import com.teltedex.app.bronze.component.sidemenu.SideMenuAction.NavigateSideMenu
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.ClickChangeStatus
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.ClickMenu
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.DefaultSideMenuEvent
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.EmptySideMenuEvent
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.UpdateDriver
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.UpdateDriverStatus
import com.teltedex.sdk.core.ModelChangeListener
import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.DriverStatus
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.FragmentActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.error.SessionEvents
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_sidemenu.*

class SideMenuFragment : MviFragment<SideMenuState, SideMenuContract.SideMenuPresenter>(), SideMenuContract.SideMenuView {
    companion object

    // Publish subject, so an event pushed before `actions` is subscribed is not replayed to later
    // subscribers.
    private val actionSubject = PublishSubject.create<SideMenuEvent>()

    // Forwards each non-null new driver as an `UpdateDriver` event; a change to null is ignored.
    // It is only registered between `onResume` and `onPause`.
    private val driverListener = object : ModelChangeListener {
        override fun onChanged(oldDriver: Driver?, newDriver: Driver?) {
            newDriver?.let { actionSubject.onNext(UpdateDriver(it)) }
        }
    }

    // Created in `onCreate`, before the view exists, so `setupList` can attach it when the list is
    // inflated.
    private var adapter: SideMenuAdapter? = null

    // Lazy because the synthetic button references exist only after the layout is inflated;
    // reading it earlier makes the `!!` calls throw. The casts to `SideMenuEvent` let the three
    // sources merge into one stream type.
    private val actions: Observable<SideMenuEvent> by lazy {
        val logoutView = RxView.clicks(btn_logout!!).map { DefaultSideMenuEvent() as SideMenuEvent }
        // Each status button maps to its own status: tapping `btn_left` yields
        // `ClickChangeStatus(LEFT)` and tapping `btn_working` yields `ClickChangeStatus(WORKING)`.
        val changeStatusView = io.reactivex.Observable.merge(RxView.clicks(btn_left!!).map { DriverStatus.LEFT },
                RxView.clicks(btn_working!!).map { DriverStatus.WORKING })
                .map { ClickChangeStatus(it) as SideMenuEvent }
        io.reactivex.Observable.merge(logoutView, changeStatusView, actionSubject)
    }

    // A logout broadcast emits the same `EmptySideMenuEvent` that confirming the logout dialog
    // sends, so both paths take one route.
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            actionSubject.onNext(EmptySideMenuEvent())
        }
    }

    // Holds the running logout request; `performLogout` checks it to avoid starting a second one.
    private var disposable: Disposable? = null

    override fun intents() = actions

    // Throws if `AppSession.session` is null, so this needs a logged-in session.
    override fun createViewState(bundle: Bundle?): SideMenuState {
        return SideMenuState(
                AppSession.session!!,
                buildMenuItems())
    }

    override fun createPresenter(storage: StateStore<GlobalState<SideMenuState>>, exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?): SideMenuContract.SideMenuPresenter {
        return SideMenuPresenterImpl(this, storage, exceptionHandler, actionDispatcher)
    }

    override fun createViewModelProvider(): ActionDispatcher {
        return ActionHandler()
    }

    // Adds a handler under the key "logout" to the base exception handler; it shows a long failure
    // toast and its lambda returns true.
    override fun createPresenter(): CommonExceptionHandler {
        return super.createPresenter().registerHandler("logout") { _, _ ->
            UiHelper.makeToast(context, R.string.drawer__logout__failure, Toast.LENGTH_LONG).show()
            true
        }
    }

    // Each selector picks one slice of the sub-state (driver or menus), and the matching method
    // renders that slice.
    override fun createStateSubscriber(): StateObserverList<GlobalState<SideMenuState>> {
        return super.createStateSubscriber()
                .watchCurrentValue({ it.subState?.driver }, ::onDriverStateChanged)
                .watchCurrentValue({ it.subState?.menus }, ::onSideMenuStateChanged)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Row clicks carry both the menu and its position into the event stream as `ClickMenu`.
        adapter = SideMenuAdapter(context, object : SideMenuAdapter.OnMenuClickListener {
            override fun onMenuClick(menu: SideMenu, position: Int) {
                actionSubject.onNext(ClickMenu(menu, position))
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Receives logout broadcasts only while the fragment is started; `onStop` unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(logoutReceiver, IntentFilter(SessionEvents.MAIN_LOGOUT_EVENT))
    }

    override fun onResume() {
        super.onResume()
        // The listener is added and the current session is pushed at once, so a driver change made
        // while paused is still shown.
        AppSession.addModelListener(driverListener)
        AppSession.session?.let {
            actionSubject.onNext(UpdateDriver(it))
        }
    }

    override fun onPause() {
        AppSession.removeModelListener(driverListener)
        super.onPause()
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(logoutReceiver)
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing stops the logout callbacks from navigating or finishing after the fragment is
        // destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    private inner class ActionHandler : FragmentActionHandler(this@SideMenuFragment) {
        /**
         * Returns true for every case handled here. A `NavigateSideMenu` whose type is not listed
         * does nothing but still counts as handled. `NavigateChangeStatusCompleted` runs its local
         * UI and then also passes to the base handler, whose result is returned. Example:
         * `NavigateSideMenu` with type 20 opens the profile and returns true.
         */
        override fun handle(action: UiEvent.UiCommand): Boolean {
            var handled = true
            when (action) {
                is NoopSideMenuAction -> performLogout()
                is NavigateSideMenu -> when (action.menu.type) {
                    // These types match the ids assigned in `buildMenuItems`.
                    10 -> showNotificationTbd()
                    20 -> navigateProfile()
                    30 -> showBillingTbd()
                    40 -> showPerformancesTbd()
                    50 -> navigateSettings()
                }
                is IdleSideMenuAction -> showLogoutConfirm()
                is NavigateChangeStatusConfirm -> if (action.status == DriverStatus.LEFT) showLeftConfirm() else showWorkingConfirm()
                is NavigateChangeStatusCompleted -> {
                    showStatusUpdate(action.status)
                    refreshMain()
                    handled = super.handle(action)
                }
                else -> handled = super.handle(action)
            }
            return handled
        }
    }

    // The buttons are enabled in opposite ways. A WORKING driver gets `btn_working` disabled and
    // `btn_left` enabled. Any other status flips both.
    private fun onDriverStateChanged(driver: Driver) {
        driver_name!!.text = driver.name
        val isWorking = driver.status == DriverStatus.WORKING
        btn_working!!.isEnabled = !isWorking
        btn_left!!.isEnabled = isWorking
    }

    private fun onSideMenuStateChanged(list: List<SideMenu>) {
        adapter?.setMenus(list)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_sidemenu, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null view skips list setup, leaving the list without an adapter.
        if (view != null) {
            setupList(view)
        }
    }

    private fun showLogoutConfirm() {
        // Only this dialog is guarded by `isActive()`; the status dialogs are shown
        // unconditionally.
        if (isActive()) {
            BaseDialogFragment.Builder(context)
                    .setTitle(R.string.sidemenu__logout_confirm__title)
                    .setMessage(R.string.sidemenu__logout_confirm__msg)
                    .setPositiveButton(R.string.sidemenu__logout_confirm__positive)
                    .setNegativeButton(R.string.sidemenu__logout_confirm__negative)
                    .show(childFragmentManager, "logout_confirm_dialog")
        }
    }

    private fun performLogout() {
        // True when no request has started yet (null) or the previous one is disposed, so a repeat
        // tap during a running request is ignored.
        if (disposable?.isDisposed != false) {
            // The logout runs on the session's computation looper, and its result is delivered on
            // `uiScheduler`. On success it opens auth with a `MainActivity` intent and finishes
            // the activity unless it is already finishing. On failure it only prints the stack
            // trace.
            disposable = Completable.fromAction { AppSession.logoutRequest() }
                    .subscribeOn(AndroidSchedulers.from(AppSession.computationLooper))
                    .observeOn(uiScheduler)
                    .subscribe({
                        AppSession.navigator.auth(this, MainActivity.createIntent(context), true)
                        activity?.takeIf { !it.isFinishing }?.finish()
                    }) { it.printStackTrace() }
        }
    }

    private fun showNotificationTbd() {
        UiHelper.makeToast(context, "TBD", Toast.LENGTH_SHORT).show()
    }

    private fun navigateProfile() {
        AppSession.navigator.profile(this)
    }

    private fun showBillingTbd() {
        UiHelper.makeToast(context, "TBD", Toast.LENGTH_SHORT).show()
    }

    private fun showPerformancesTbd() {
        UiHelper.makeToast(context, "TBD", Toast.LENGTH_SHORT).show()
    }

    private fun navigateSettings() {
        AppSession.navigator.settings(this)
    }

    override fun onDialogResult(tag: String, which: Int, extra: Bundle?) {
        // Both the `which` argument and the "which" extra must be positive. A null extra compares
        // as null, and a missing key defaults to NEGATIVE, so either case falls through to
        // `super`.
        if (which == DialogInterface.BUTTON_POSITIVE && extra?.getInt("which", DialogInterface.BUTTON_NEGATIVE) == DialogInterface.BUTTON_POSITIVE) {
            when (tag) {
                "working_confirm_dialog" -> {
                    showStatusUpdate(DriverStatus.WORKING)
                    refreshMain()
                    return
                }
                "left_confirm_dialog" -> {
                    actionSubject.onNext(UpdateDriverStatus(DriverStatus.LEFT))
                    return
                }
                "logout_confirm_dialog" -> {
                    actionSubject.onNext(EmptySideMenuEvent())
                    return
                }
            }
        }
        // Reached for unknown tags, non-positive answers, or a missing extra.
        super.onDialogResult(tag, which, extra)
    }

    private fun setupList(view: View) {
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)
    }

    // Does nothing when the host activity is not a `MainActivity`.
    private fun refreshMain() {
        (activity as? MainActivity)?.refresh()
    }

    private fun showWorkingConfirm() {
        // Has no negative button; it is dismissed only through cancelling.
        BaseDialogFragment.Builder(context)
                .setTitle(R.string.sidemenu__on_working__remained_order_dialog__title)
                .setMessage(R.string.sidemenu__on_working__remained_order_dialog__message)
                .setPositiveButton(R.string.sidemenu__on_working__remained_order_dialog__confirm)
                .setCancelable(true)
                .show(childFragmentManager, "working_confirm_dialog")
    }

    private fun showLeftConfirm() {
        BaseDialogFragment.Builder(context)
                .setTitle(R.string.sidemenu__on_left__remained_order_dialog__title)
                .setMessage(R.string.sidemenu__on_left__remained_order_dialog__message)
                .setPositiveButton(R.string.sidemenu__on_left__remained_order_dialog__confirm)
                .setNegativeButton(R.string.sidemenu__on_left__remained_order_dialog__cancel)
                .setCancelable(true)
                .show(childFragmentManager, "left_confirm_dialog")
    }

    private fun showStatusUpdate(status: DriverStatus) {
        // Any status other than LEFT shows the working message.
        val resId = if (status == DriverStatus.LEFT) R.string.sidemenu__driver_status_update__left else R.string.sidemenu__driver_status_update__working
        UiHelper.makeToast(context, resId, Toast.LENGTH_SHORT).show()
    }

    // The list order is the display order, and each id is the type that `ActionHandler` dispatches
    // on, so changing an id here requires the same change there.
    private fun buildMenuItems(): List<SideMenu> {
        val list = mutableListOf<SideMenu>()
        list.add(SideMenu(10, getString(R.string.sidemenu__menu__notification)))
        list.add(SideMenu(20, getString(R.string.sidemenu__menu__profile)))
        list.add(SideMenu(30, getString(R.string.sidemenu__menu__billing)))
        list.add(SideMenu(40, getString(R.string.sidemenu__menu__performances)))
        list.add(SideMenu(50, getString(R.string.sidemenu__menu__settings)))
        return list
    }
}

/*
 * Turns side menu events into state signals for navigation, driver updates, driver status changes
 * and logout. View events enter through createInitialActions. Status updates and logout go through
 * actionSubject and are handled one at a time, while other events are mapped directly by
 * processAction. Requests emit a submitting indicator first, then hide it and emit a result action
 * or a StateError. reduceState changes only the stored driver, and hasRemainingOrders reads cached
 * run sheets to decide whether a status change needs confirmation.
 */
package com.teltedex.app.bronze.component.sidemenu

import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.ClickChangeStatus
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.ClickMenu
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.DefaultSideMenuEvent
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.EmptySideMenuEvent
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.UpdateDriver
import com.teltedex.app.bronze.component.sidemenu.SideMenuEvent.UpdateDriverStatus
import com.teltedex.app.bronze.util.AppUtils.requestSingle
import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.DriverStatus
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.toSingle
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject

class SideMenuPresenterImpl(
        view: SideMenuContract.SideMenuView,
        storage: StateStore<GlobalState<SideMenuState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
) : BasePresenter<SideMenuState, SideMenuContract.SideMenuView>(view, storage, exceptionHandler, actionDispatcher),
        SideMenuContract.SideMenuPresenter {

    /**
     * Queue for logout and status update events so they can be serialized; it keeps no history, so
     * events pushed before it is subscribed are lost.
     */
    private val actionSubject: PublishSubject<SideMenuEvent> = PublishSubject.create()

    /**
     * Both branches feed one merged Signal stream. merge subscribes the subject branch first, so
     * events that the intents branch pushes already have a consumer.
     */
    override fun createInitialActions(): Observable<Signal> {
        // 로그아웃과 상태 변경 요청은 한 번에 하나씩만 처리하고, 처리 중에 들어온 요청은 버린다.
        return Observable.merge(
            actionSubject.toFlowable(BackpressureStrategy.DROP)
                .flatMap({ processAction(it).toFlowable(BackpressureStrategy.ERROR) }, 1).toObservable(),
            view.intents().flatMap {
                // EmptySideMenuEvent leads to logout and UpdateDriverStatus to a status request;
                // returning empty here means their signals arrive only through the subject branch.
                if (it is EmptySideMenuEvent || it is UpdateDriverStatus) {
                    actionSubject.onNext(it)
                    Observable.empty()
                } else processAction(it)
            }
        )
    }

    /**
     * Simple events become a single action right away, while status and logout events return
     * request streams.
     */
    private fun processAction(event: SideMenuEvent): Observable<Signal> {
        return when (event) {
            is ClickMenu -> Observable.just(SideMenuAction.NavigateSideMenu(event.sideMenu))
            is DefaultSideMenuEvent -> Observable.just(SideMenuAction.IdleSideMenuAction())
            is UpdateDriver -> Observable.just(SideMenuAction.UpdateDriver(event.driver))
            is UpdateDriverStatus -> {
                changeDriverStatus(event)
            }
            is EmptySideMenuEvent -> {
                logout()
            }
            is ClickChangeStatus -> {
                // defer runs the order check at subscription time, on the database looper thread,
                // rather than when processAction is called.
                Observable.defer {
                    // Leaving WORKING with unfinished tasks asks for confirmation first. For
                    // example, a non-WORKING status with one remaining task emits
                    // NavigateChangeStatusConfirm and sends no request.
                    if (event.status != DriverStatus.WORKING && hasRemainingOrders()) {
                        Observable.just(SideMenuAction.NavigateChangeStatusConfirm(event.status) as Signal)
                    } else {
                        changeDriverStatus(UpdateDriverStatus(event.status))
                    }
                }.subscribeOn(AndroidSchedulers.from(AppSession.databaseLooper))
            }
        }
    }

    /**
     * Sends the status update, checks for remaining orders on the database looper, then maps the
     * result on the UI scheduler.
     */
    private fun changeDriverStatus(event: UpdateDriverStatus): Observable<Signal> {
        val payload = UpdateDriverRequestPayload()
            .withStatus(event.status)

        // The request's result value is not used; it is replaced by the remaining-order check.
        val action = requestSingle(AppSession.updateDriverRequest(payload))
            .toObservable()
            .observeOn(AndroidSchedulers.from(AppSession.databaseLooper))
            .map {
                // Runs only after the request emits, on the database looper set by the observeOn
                // above.
                hasRemainingOrders()
            }
            .observeOn(view.uiScheduler)
            .flatMap<Signal>(DriverStatusMapper(event))
            .onErrorResumeNext(DriverStatusErrorMapper)
            .startWith(
                UiEvent.SetSubmitting.show(
                    getString(R.string.drawer__change_driver_status__title),
                    getString(R.string.drawer__change_driver_status__msg)
                )
            )

        return action
    }

    /**
     * Always hides the submitting indicator first, then picks the next screen. WORKING with
     * remaining orders leads to the confirm screen; WORKING with no remaining orders, or any other
     * status, leads to the completed screen.
     */
    private class DriverStatusMapper(private val event: UpdateDriverStatus)
        : Function<Boolean, Observable<Action>> {

        override fun apply(isOrderRemained: Boolean): Observable<Action> {
            return Observable.fromArray<Action>(
                UiEvent.SetSubmitting.HIDDEN,
                if (event.status == DriverStatus.WORKING && isOrderRemained)
                    SideMenuAction.NavigateChangeStatusConfirm(event.status)
                else
                    SideMenuAction.NavigateChangeStatusCompleted(event.status)
            )
        }
    }

    /**
     * On failure, hides the indicator and reports a StateError tagged driver_status_update, so the
     * stream completes instead of erroring.
     */
    private object DriverStatusErrorMapper : Function<Throwable, Observable<out Signal>> {

        override fun apply(error: Throwable): Observable<Signal> {
            return Observable.fromArray(
                UiEvent.SetSubmitting.HIDDEN,
                StateError(error, "driver_status_update")
            )
        }
    }


    /**
     * 이전 상태의 State와 들어온 Action을 이용해서 새로운 State를 만든다.
     * 전달된 Action이 UpdateDriverAction이면, 변경할 Driver를 담은 새로운 State를 만든다.
     * 그렇지 않으면, global을 그대로 반환한다.
     *
     * @param global : store에 저장되어있던 이전 상태 값
     * @param action : 새로운 State를 만들기 위한 Action
     * @return 변경된 state
     */
    override fun reduceState(global: SideMenuState, action: Action): SideMenuState {
        return when (action) {
            is SideMenuAction.UpdateDriver -> {
                // copy keeps every other field of the previous state unchanged.
                global.copy(driver = action.driver)
            }
            else -> {
                global
            }
        }
    }

    /**
     * SDK를 이용해서 로그아웃을 요청한다.
     * <p>
     * 요청 시작 전에, SetSubmitting을 보낸다.
     * <p>
     * 요청이 끝나고 에러가 있는 경우 : StateError를 보낸다.
     */
    private fun logout(): Observable<Signal> {
        // On success, the returned Driver is mapped to a Noop action, so the stored state does not
        // change.
        val action = AppSession.logoutRequest()
            .toSingle()
            .toObservable()
            .observeOn(view.uiScheduler)
            .map<Signal>(LogoutStartMapper)
            .onErrorResumeNext(LogoutErrorMapper)
            .startWith(
                UiEvent.SetSubmitting.show(
                    getString(R.string.drawer__logout__title),
                    getString(R.string.drawer__logout__msg)
                )
            )

        return action
    }

    private object LogoutStartMapper : io.reactivex.functions.Function<Driver, SideMenuAction.NoopSideMenuAction> {
        override fun apply(it: Driver): SideMenuAction.NoopSideMenuAction {
            return SideMenuAction.NoopSideMenuAction()
        }
    }

    /**
     * The logout tag tells this failure apart from driver status errors.
     */
    private object LogoutErrorMapper : io.reactivex.functions.Function<Throwable, Observable<Signal>> {
        override fun apply(error: Throwable): Observable<Signal> {
            return Observable.fromArray(
                UiEvent.SetSubmitting.HIDDEN,
                StateError(error, "logout")
            )
        }
    }

    /**
     * True when any cached run sheet has any task whose status is remaining; with no run sheets or
     * no tasks it returns false. Both callers run it on the database looper.
     */
    private fun hasRemainingOrders(): Boolean {
        return AppSession.runSheetCacheData.runSheets
            .any {
                it.tasks.any { it.taskStatus.isRemaining }
            }
    }
}

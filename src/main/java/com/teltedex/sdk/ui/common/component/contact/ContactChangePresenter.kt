/*
 * Turns contact form events into signals and reduces them into ContactChangeState. Validation
 * events map straight to a SetFieldError; reducing it stores the error and enables the form only
 * when there is none. Confirm events send the phone to AppSession.updateDriverRequest. They emit a
 * show-submitting signal first, then hide it with either a ResetAction or a StateError tagged
 * change_contact. Events are handled one at a time.
 */
package com.teltedex.sdk.ui.common.component.contact

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.contact.ContactChangeAction.ResetAction
import com.teltedex.sdk.ui.common.component.contact.ContactChangeAction.SetEnable
import com.teltedex.sdk.ui.common.component.contact.ContactChangeAction.SetFieldError
import com.teltedex.sdk.ui.common.component.contact.ContactChangeContract.Companion.changeContactAction
import com.teltedex.sdk.ui.common.component.contact.ContactChangeContract.Controller
import com.teltedex.sdk.ui.common.component.contact.ContactChangeContract.View
import com.teltedex.sdk.ui.common.component.contact.ContactChangeEvent.Confirm
import com.teltedex.sdk.ui.common.component.contact.ContactChangeEvent.ValidatePhoneField
import com.teltedex.sdk.ui.common.component.contact.PhoneError.EMPTY
import com.teltedex.sdk.ui.common.component.contact.PhoneError.NOT_ONLY_NUMBER
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.isDigits
import com.teltedex.sdk.ui.common.metrics.toSingle
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class ContactChangePresenter(
    view: View,
    storage: StateStore<GlobalState<ContactChangeState>>,
    exceptionHandler: CommonExceptionHandler,
    actionHandler: ActionDispatcher?
) : BasePresenter<ContactChangeState, View>(view, storage, exceptionHandler, actionHandler), Controller {

    companion object {
        /**
         * Turns a failed update into two signals in order: hide the submitting indicator, then a
         * StateError carrying the throwable and the change_contact tag.
         */
        private object ErrorActionMapper : Function<Throwable, Observable<Signal>> {
            override fun apply(t: Throwable) = Observable.fromArray<Signal>(
                UiEvent.SetSubmitting.HIDDEN,
                StateError(t, changeContactAction)
            )
        }

        /**
         * Ignores the returned Driver; after a successful update it emits hide-submitting followed
         * by a ResetAction.
         */
        private object ResetFieldErrorMapper : Function<Driver, Observable<Action>> {
            override fun apply(t: Driver) = Observable.fromArray<Action>(
                UiEvent.SetSubmitting.HIDDEN,
                ResetAction()
            )
        }
    }

    /**
     * DROP upstream together with a flatMap concurrency of 1 means events arriving while a phone
     * update is still running are discarded, not queued. The inner streams use ERROR, so they are
     * not buffered either.
     */
    override fun createInitialActions(): Observable<Signal> = view.actions
        .toFlowable(BackpressureStrategy.DROP)
        .flatMap({ handleEvent(it).toFlowable(BackpressureStrategy.ERROR) }, 1)
        .toObservable()

    /**
     * Example: SetFieldError(EMPTY) yields newPhoneError = EMPTY and enabled = false, while
     * SetFieldError(null) clears the error and sets enabled = true. Any other action, including
     * ResetAction, leaves this state unchanged.
     */
    override fun reduceState(global: ContactChangeState, action: Action) = when (action) {
        is SetFieldError -> global.copy(newPhoneError = action.error, enabled = action.error == null)
        is SetEnable -> global.copy(enabled = action.enable)
        else -> global
    }

    private fun handleEvent(action: ContactChangeEvent): Observable<Signal> = when (action) {
        is ValidatePhoneField -> Observable.just(SetFieldError(validatePhone(action.phone)))
        is Confirm -> confirmPhone(action)
    }

    /**
     * observeOn moves the result onto the view's UI scheduler before mapping. startWith makes the
     * loading signal, built from the localized title and message, the first item emitted.
     */
    private fun confirmPhone(action: Confirm): Observable<Signal> = AppSession.updateDriverRequest(
        UpdateDriverRequestPayload()
            .withPhone(action.phone)
    ).toSingle().toObservable()
        .observeOn(view.uiScheduler)
        .flatMap<Signal>(ResetFieldErrorMapper)
        .onErrorResumeNext(ErrorActionMapper)
        .startWith(UiEvent.SetSubmitting.show(
            getString(R.string.vt__contact_change__loading_title),
            getString(R.string.vt__contact_change__loading_msg)
        ))

    /**
     * Checks in order: null or empty gives EMPTY, a value failing isDigits gives NOT_ONLY_NUMBER,
     * and anything else gives null, meaning valid.
     */
    private fun validatePhone(phone: String?): PhoneError? = when {
        phone.isNullOrEmpty() -> EMPTY
        // The !! cannot throw here, because the first branch already caught null.
        !phone!!.isDigits() -> NOT_ONLY_NUMBER
        else -> null
    }
}

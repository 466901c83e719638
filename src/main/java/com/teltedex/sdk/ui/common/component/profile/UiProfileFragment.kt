/*
 * Profile screen fragment that shows the current driver and routes button taps to navigation
 * screens. Button clicks and pushed driver updates merge into one action stream, which
 * ProfilePresenter maps and reduces. The driver in the resulting state is watched and written into
 * the text views. Navigation commands are handled by a dispatcher handler added here. While
 * resumed, the fragment listens for AppSession model changes and feeds each non-null driver back
 * into the stream. Open hooks let subclasses replace the presenter, initial state and navigation
 * targets.
 */
package com.teltedex.sdk.ui.common.component.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.teltedex.sdk.core.ModelChangeListener
import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.formatPhoneNumber
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.vt__profile.*

/**
 * Profile View.
 */
open class UiProfileFragment : MviFragment<ProfileState, MviContract.MviPresenter>(),
    ModelChangeListener,
    ProfileContract.ProfileView {

    // Carries inputs that are not clicks (onResume and model-change callbacks) into the action
    // stream. A PublishSubject does not replay, so items sent before the presenter subscribes are
    // not delivered.
    private val actionsSubject = PublishSubject.create<ProfileUiAction>()
    // Lazy, so the synthetic button lookups run on first access. That access must come after the
    // layout is inflated.
    override val actions: Observable<ProfileUiAction> by lazy {
        Observable.merge(

            RxView.clicks(btn_password)
                .map { ProfileUiAction.PasswordButtonClick() },

            RxView.clicks(btn_phone_number)
                .map { ProfileUiAction.PhoneNumberButtonClick() },

            actionsSubject
        )
    }


    override fun createPresenter(
        storage: StateStore<GlobalState<ProfileState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
    ): MviContract.MviPresenter {
        return createPresenterContract(storage, exceptionHandler, actionDispatcher)
    }

    // Open hook for subclasses to supply their own presenter. It must return the profile contract
    // type, which is narrower than the base signature.
    protected open fun createPresenterContract(
        storage: StateStore<GlobalState<ProfileState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
    ): ProfileContract.ProfilePresenterContract {
        return ProfilePresenter(this, storage, exceptionHandler, actionDispatcher)
    }

    // Returns true for the two navigation requests to mark them handled and false for anything
    // else.
    override fun createViewModelProvider(): ActionDispatcher {
        // Extends the base dispatcher with a handler for the two navigation commands the presenter
        // produces from button clicks.
        return super.createViewModelProvider()
            .addHandler(object : ActionDispatcher.ActionHandler {
                override fun handle(action: UiEvent.UiCommand): Boolean {
                    if (action is ProfileAction.ChangePasswordRequest) {
                        navigateToPasswordChange()
                        return true
                    } else if (action is ProfileAction.ChangePhoneNumberRequest) {
                        navigateToPhoneNumberChange()
                        return true
                    }
                    return false
                }
            })
    }

    // Open so subclasses can change the destination. By default this asks the session navigator
    // for the password-change route.
    protected open fun navigateToPasswordChange() {
        AppSession.navigator.passwordChange(this)
    }

    // Open for the same reason. By default this goes to the contact-change route for the phone
    // number button.
    protected open fun navigateToPhoneNumberChange() {
        AppSession.navigator.contactChange(this)
    }

    override fun createViewState(savedInstanceState: Bundle?): ProfileState {
        return createProfileState(savedInstanceState)
    }

    // Seeds the state from the current session driver, which may be null. savedInstanceState is
    // not read here.
    protected open fun createProfileState(savedInstanceState: Bundle?): ProfileState {
        return ProfileState(AppSession.session)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is supplied.
        return inflater?.inflate(R.layout.vt__profile, container, false)
    }

    override fun createStateSubscriber(): StateObserverList<GlobalState<ProfileState>> {
        // Adds a watcher on the driver inside the sub-state. The null-safe selector tolerates a
        // missing sub-state or driver.
        return super.createStateSubscriber()
            .watchCurrentValue({ it.subState?.driver }, this::onDriverStateChanged)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so model changes are only received while the
        // fragment is resumed.
        AppSession.addModelListener(this)
        // update profile info
        val driver = AppSession.session
        // Resends the session driver on every resume, so changes made while paused still reach the
        // state.
        if (driver != null) {
            actionsSubject.onNext(ProfileUiAction.UpdateProfile(driver))
        }
    }

    override fun onPause() {
        // Mirrors the registration in onResume.
        AppSession.removeModelListener(this)
        super.onPause()
    }

    override fun onChanged(oldModel: Driver?, newModel: Driver?) {
        // Null new models are ignored, so the last rendered driver stays on screen.
        if (newModel != null) {
            actionsSubject.onNext(ProfileUiAction.UpdateProfile(newModel))
        }
    }

    // Called by the state watcher. The phone number is formatted with formatPhoneNumber; the other
    // fields are shown as stored.
    private fun onDriverStateChanged(curr: Driver) {
        name.text = curr.name
        login_id.text = curr.email
        company.text = curr.courier.companyName
        phone_number.text =
            formatPhoneNumber(curr.phone)
    }

}

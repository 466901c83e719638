/*
 * Turns the view's validation and confirm requests into signals and folds them into
 * PasswordChangeState. Each ValidateAction goes through handleAction: a field check yields one
 * SetFieldError, while Confirm runs the update request and emits progress, success or failure
 * signals over time. reduceState stores each field's error and derives enabled from all three, so
 * enabled is true only while every error is null. A failed update becomes a field error when its
 * reason type is recognised, and a screen-level StateError otherwise.
 */
package com.teltedex.sdk.ui.common.component.changepassword

import com.teltedex.sdk.core.VroongTmsError.ErrorType.INVALID_ARGUMENT
import com.teltedex.sdk.core.VroongTmsError.ErrorType.INVALID_CREDENTIAL
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent.SetSubmitting
import com.teltedex.sdk.ui.common.component.changepassword.ChangePasswordContract.Model
import com.teltedex.sdk.ui.common.component.changepassword.ChangePasswordContract.View
import com.teltedex.sdk.ui.common.component.changepassword.PasswordChangeAction.SetEnable
import com.teltedex.sdk.ui.common.component.changepassword.PasswordChangeAction.SetFieldError
import com.teltedex.sdk.ui.common.component.changepassword.PasswordField.NEW_PASSWORD
import com.teltedex.sdk.ui.common.component.changepassword.PasswordField.NEW_PASSWORD_CONFIRM
import com.teltedex.sdk.ui.common.component.changepassword.PasswordField.OLD_PASSWORD
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.ALPHABET_NUMBER_MUST_MIXED
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.BOTH_NEWS_NOT_MATCHING
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.EMPTY
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.LENGTH_TOO_SHORT
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.NEW_IS_SAME_OLD
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.NOT_ALLOWED_CHARACTERS
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.OLD_NOT_MATCHED
import com.teltedex.sdk.ui.common.component.changepassword.PasswordValidationError.REPEATED_CHARACTERS
import com.teltedex.sdk.ui.common.component.changepassword.ValidateAction.Confirm
import com.teltedex.sdk.ui.common.component.changepassword.ValidateAction.ValidateNewPassword
import com.teltedex.sdk.ui.common.component.changepassword.ValidateAction.ValidateNewPasswordConfirm
import com.teltedex.sdk.ui.common.component.changepassword.ValidateAction.ValidateOldPassword
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.containsLettersAndDigits
import com.teltedex.sdk.ui.common.metrics.hasNoRepeatRun
import com.teltedex.sdk.ui.common.metrics.isAlphanumeric
import com.teltedex.sdk.ui.common.metrics.toSingle
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Function

class ChangePasswordPresenter(
    view: View,
    storage: StateStore<GlobalState<PasswordChangeState>>,
    exceptionHandler: CommonExceptionHandler,
    actionHandler: ActionDispatcher?,
) :
    BasePresenter<PasswordChangeState, View>(view, storage, exceptionHandler, actionHandler),
    Model {

    override fun createInitialActions(): Observable<Signal> {
        // DROP upstream plus flatMap with concurrency 1 lets only one inner stream run at a time.
        // Actions the view emits while an update request is still running are discarded, not
        // queued, and the next action is taken only after the inner stream completes.
        return view.actions.toFlowable(BackpressureStrategy.DROP)
            .flatMap(
                { handleAction(it).toFlowable(BackpressureStrategy.ERROR) },
                1
            )
            .toObservable()
    }

    override fun reduceState(global: PasswordChangeState, action: Action): PasswordChangeState {
        return when (action) {
            is SetEnable -> {
                // Copies only on a real change, so a repeated SetEnable returns the same instance.
                if (action.enable != global.enabled) {
                    global.copy(enabled = action.enable)
                } else {
                    global
                }
            }
            is SetFieldError -> {
                // Stores the result in the field named by the tag; a null error means that field
                // passed.
                val changed = when (action.tag) {
                    PasswordField.OLD_PASSWORD -> global.copy(oldPasswordError = action.error)
                    PasswordField.NEW_PASSWORD -> global.copy(newPasswordError = action.error)
                    PasswordField.NEW_PASSWORD_CONFIRM -> global.copy(newPasswordConfirmError = action.error)
                    else -> global
                }
                // enabled is recomputed from all three errors, not taken from the action. Example:
                // old=null, new=LENGTH_TOO_SHORT, confirm=null; SetFieldError(NEW_PASSWORD, null)
                // leaves all three null and flips enabled to true, and any non-null error sets it
                // back to false.
                val enabled = changed.oldPasswordError == null &&
                        changed.newPasswordError == null &&
                        changed.newPasswordConfirmError == null
                if (enabled != changed.enabled) {
                    changed.copy(enabled = enabled)
                } else {
                    changed
                }
            }
            else -> global
        }
    }
    /*STATIC CLASS========================================*/
    companion object{
    }
    
    /*LOCAL METHOD========================================*/
    private fun handleAction(action: ValidateAction): Observable<Signal> {
        // Validation actions emit exactly one SetFieldError at once; only Confirm goes through the
        // update request and may emit several signals.
        return when (action) {
            is ValidateOldPassword -> {
                Observable.just(
                    SetFieldError(
                        OLD_PASSWORD,
                        validateOldPassword(action.text)
                    )
                )
            }
            is ValidateNewPassword -> {
                Observable.just(
                    SetFieldError(
                        NEW_PASSWORD,
                        validateNewPassword(action.oldPassword, action.newPassword)
                    )
                )
            }
            is ValidateNewPasswordConfirm -> {
                Observable.just(
                    SetFieldError(
                        NEW_PASSWORD_CONFIRM,
                        validateNewPasswordConfirm(action.password, action.confirm)
                    )
                )
            }
            is Confirm -> {
                updatePassword(action)
            }
        }
    }

    /**
     * On success the view sees SetSubmitting.show, then SetSubmitting.HIDDEN and Reset from
     * ProgressMapper; on failure it sees show, HIDDEN, SetEnable(false) and the mapped error
     * signal.
     */
    private fun updatePassword(action: Confirm): Observable<Signal> {
        // startWith emits the loading indicator before the request is subscribed, and observeOn
        // moves the later signals onto the view's scheduler. onErrorResumeNext turns any failure
        // from the request or ProgressMapper into ordinary signals, so no error reaches the outer
        // flatMap and ends the action stream.
        return AppSession.updatePasswordRequest(
            oldPassword = action.oldPassword, newPassword = action.newPassword
        )
            .toSingle()
            .toObservable()
            .observeOn(view.uiScheduler)
            .flatMap<Signal>(ProgressMapper)
            .onErrorResumeNext(Function<Throwable, Observable<Signal>> { throwable ->
                Observable.just(
                    SetSubmitting.HIDDEN,
                    SetEnable(false),
                    throwable.toErrorAction()
                )
            })
            .startWith(
                SetSubmitting.show(
                    title = getString(R.string.vt__password_change__loading_title),
                    message = getString(R.string.vt__password_change__loading_msg)
                )
            )
    }


    /**
     * Only checks presence; a wrong old password is detected from the update failure, which
     * toErrorAction turns into OLD_NOT_MATCHED.
     */
    private fun validateOldPassword(text: String?): PasswordValidationError? {
        return when {
            text.isNullOrEmpty() -> EMPTY
            else -> null
        }
    }

    /**
     * Checks run in order and the first failure wins, so a value failing the repeat-run check
     * reports REPEATED_CHARACTERS even when it is also too short.
     */
    private fun validateNewPassword(oldPassword: String?, newPassword: String?): PasswordValidationError? {
        return when {
            // isNullOrEmpty smart-casts newPassword to a non-null String for the branches below.
            newPassword.isNullOrEmpty() -> EMPTY
            !newPassword.hasNoRepeatRun(length = 5) -> REPEATED_CHARACTERS
            // Length 0 is caught above, so this rejects 1 to 5 characters; six or more moves on.
            newPassword.length in 1..5 -> LENGTH_TOO_SHORT
            !newPassword.containsLettersAndDigits() -> ALPHABET_NUMBER_MUST_MIXED
            !newPassword.isAlphanumeric() -> NOT_ALLOWED_CHARACTERS
            // Skipped when the old password is null or empty, so sameness is judged only against a
            // real old value.
            !oldPassword.isNullOrEmpty() && oldPassword == newPassword -> NEW_IS_SAME_OLD
            else -> null
        }
    }

    private fun validateNewPasswordConfirm(password: String?, confirm: String?): PasswordValidationError? {
        return when {
            confirm.isNullOrEmpty() -> EMPTY
            // Compared with ==, so a null password against a non-empty confirm counts as a
            // mismatch.
            password != confirm -> BOTH_NEWS_NOT_MATCHING
            else -> null
        }
    }

    /**
     * Recognised failure types become field errors: INVALID_CREDENTIAL marks the old password and
     * INVALID_ARGUMENT marks the new one. Any other type, an exception with no error, or a
     * throwable that is not a VroongTmsException becomes a StateError tagged with this screen's
     * name.
     */
    private fun Throwable.toErrorAction(): Signal {
        val exception = this as? VroongTmsException
        val messageKey: Signal? = exception?.error?.let { failure ->
            when (failure.type) {
                INVALID_CREDENTIAL -> SetFieldError(
                    OLD_PASSWORD,
                    OLD_NOT_MATCHED)
                INVALID_ARGUMENT -> SetFieldError(
                    NEW_PASSWORD,
                    ALPHABET_NUMBER_MUST_MIXED)
                else -> StateError(this, ChangePasswordContract.screenName)
                }
        }
        return messageKey ?: StateError(
            this,
            ChangePasswordContract.screenName)
    }
}

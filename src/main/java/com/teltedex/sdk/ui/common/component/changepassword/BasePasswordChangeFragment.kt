/*
 * Runs a password-change screen on top of an MVI fragment base: edits in the three password fields
 * and taps on the complete button become a stream of ValidateAction values for
 * ChangePasswordPresenter. The store's PasswordChangeState then flows back through the state
 * subscriber, which shows the joined error text, colours each field's bottom line and enables or
 * disables the complete button. Each field is wrapped in a PasswordField helper that tracks focus,
 * text and error flags to draw its line and clear button. bindViews must run before actions or the
 * state subscriber are built, since both read the lateinit fields.
 */
package com.teltedex.sdk.ui.common.component.changepassword

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.view.CustomPasswordTransformationMethod
import io.reactivex.Observable

open class BasePasswordChangeFragment : MviFragment<PasswordChangeState, ChangePasswordContract.Model>(), ChangePasswordContract.View {
    override fun createViewState(savedInstanceState: Bundle?): PasswordChangeState {
        // Starts from a default state with nothing restored from savedInstanceState.
        return PasswordChangeState()
    }

    override fun createPresenter(storage: StateStore<GlobalState<PasswordChangeState>>, exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?): ChangePasswordContract.Model {
        return ChangePasswordPresenter(this, storage, exceptionHandler, actionDispatcher)
    }

    override fun createPresenter(): CommonExceptionHandler {
        // Extends the base handler by registering one handler for this screen's name that shows a
        // long failure toast, and it requires a non-null context when it runs.
        return super.createPresenter().registerHandler(ChangePasswordContract.screenName) { _, _ ->
            UiHelper.makeToast(context!!, R.string.vt__password_change__error__failed, Toast.LENGTH_LONG).show()
                // 알림 표시 처리를 해야 하기 때문에 다른곳으로 전파되어선 안됨.
                true
        }
    }

    /**
     * Assigned only in bindViews, so any use before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var oldPasswordField: PasswordField
    private lateinit var newPasswordField: PasswordField
    private lateinit var newPasswordConfirmField: PasswordField

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__password_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.let { bindViews(it) }
    }

    private fun bindViews(view: View) {
        // Each field wraps the EditText, its bottom line view and its delete button.
        oldPasswordField = PasswordField(
            view.findViewById(R.id.old_password),
            view.findViewById(R.id.old_password_bottom_line),
            view.findViewById<View>(R.id.btn_old_password_delete)
        )

        newPasswordField = PasswordField(
            view.findViewById(R.id.new_password),
            view.findViewById(R.id.new_password_bottom_line),
            view.findViewById<View>(R.id.btn_new_password_delete)
        )

        newPasswordConfirmField = PasswordField(
            view.findViewById(R.id.new_password_confirm),
            view.findViewById(R.id.new_password_confirm_bottom_line),
            view.findViewById<View>(R.id.btn_new_password_confirm_delete)
        )

        // bind sets the first appearance and attaches listeners, so it runs only after all three
        // wrappers exist.
        oldPasswordField.bind()
        newPasswordField.bind()
        newPasswordConfirmField.bind()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lazy because it reads the bound fields and the fragment view, which exist only after
     * onViewCreated; the first access must come after that.
     */
    override val actions: Observable<ValidateAction> by lazy {
        Observable.merge(
            oldPasswordField.textView.textChanges()
                .map { ValidateAction.ValidateOldPassword(it.toString()) },

            newPasswordField.textView.textChanges()
                .flatMap {
                    // A change to the new password emits two actions, so the match against the
                    // confirm field is checked again whenever the new password changes, not only
                    // when the confirm field is edited.
                    Observable.just(
                        ValidateAction.ValidateNewPassword(oldPasswordField.textView.text.toString(), it.toString()),
                        ValidateAction.ValidateNewPasswordConfirm(it.toString(), newPasswordConfirmField.textView.text.toString())
                    )
                },

            newPasswordConfirmField.textView.textChanges()
                .map { ValidateAction.ValidateNewPasswordConfirm(newPasswordField.textView.text.toString(), it.toString()) },

            view!!.findViewById<Button>(R.id.btn_complete)
                .clicks()
                .map {
                    // Sends the current old and new text on each click; the confirm text is not
                    // included.
                    ValidateAction.Confirm(
                        oldPasswordField.textView.text.toString(),
                        newPasswordField.textView.text.toString()
                    )
                }
        )
    }

    override fun createStateSubscriber(): StateObserverList<GlobalState<PasswordChangeState>> {
        // Builds the field enablers now, so this also needs bindViews to have run.
        return super.createStateSubscriber()
            .watchValue({ buildErrorText(it.subState) }, ::showErrorMessage)
            .watchValue({ it.subState?.oldPasswordError }, createFieldEnabler(oldPasswordField))
            .watchValue({ it.subState?.newPasswordError }, createFieldEnabler(newPasswordField))
            .watchValue({ it.subState?.newPasswordConfirmError }, createFieldEnabler(newPasswordConfirmField))
            .watchCurrentValue({ it.subState?.enabled }, ::setCompleteEnabled)
    }

    /**
     * Returns a callback that marks a field as errored for every error except null and EMPTY, so
     * an empty field never turns its line red.
     */
    private fun createFieldEnabler(field: PasswordField): (PasswordValidationError?) -> Unit {
        return { error: PasswordValidationError? ->
            val hasError: Boolean = when (error) {
                null -> false
                PasswordValidationError.EMPTY -> false
                else -> true
            }
            field.setHasError(hasError)
        }
    }

    private fun buildErrorText(state: PasswordChangeState?): String? {
        // A null state gives null. Otherwise only non-null texts are joined by newlines, so no
        // errors gives "". For example, old LENGTH_TOO_SHORT plus confirm BOTH_NEWS_NOT_MATCHING
        // gives two lines. Two guide-type errors give the same line twice.
        return state
            ?.let { s ->
                arrayListOf<String>()
                    .apply {
                        errorTextOf(s.oldPasswordError)?.let { add(it) }
                        errorTextOf(s.newPasswordError)?.let { add(it) }
                        errorTextOf(s.newPasswordConfirmError)?.let { add(it) }
                    }
                    .joinToString(separator = "\n")
            }
    }

    private fun setCompleteEnabled(enabled: Boolean) {
        // Looks the button up on every call and requires the view to still exist.
        view!!.findViewById<Button>(R.id.btn_complete).isEnabled = enabled
    }

    private fun showErrorMessage(message: String?) {
        view!!.findViewById<TextView>(R.id.change_error_message).apply {
            // The message is shown only when it is non-empty; null or "" hides it.
            visibility = if (message?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }
        view!!.findViewById<TextView>(R.id.change_error_message).apply {
            text = message
        }
    }

    private fun errorTextOf(error: PasswordValidationError?): String? {
        return when (error) {
            // LENGTH_TOO_SHORT, ALPHABET_NUMBER_MUST_MIXED and NOT_ALLOWED_CHARACTERS all share
            // the guide message.
            PasswordValidationError.LENGTH_TOO_SHORT -> getString(R.string.vt__password_change__error__not_follow_guide)
            PasswordValidationError.ALPHABET_NUMBER_MUST_MIXED -> getString(R.string.vt__password_change__error__not_follow_guide)
            PasswordValidationError.NOT_ALLOWED_CHARACTERS -> getString(R.string.vt__password_change__error__not_follow_guide)
            PasswordValidationError.REPEATED_CHARACTERS -> getString(R.string.vt__password_change__error__repeated_characters)
            PasswordValidationError.BOTH_NEWS_NOT_MATCHING -> getString(R.string.vt__password_change__error__news_are_not_matching)
            PasswordValidationError.NEW_IS_SAME_OLD -> getString(R.string.vt__password_change__error__new_is_same_with_old)
            // EMPTY and null fall to else and give no text.
            PasswordValidationError.OLD_NOT_MATCHED -> getString(R.string.vt__password_change__error__old_is_mismatched)
            else -> null
        }
    }

    /**
     * Listens to its own EditText for text and focus and to its clear button for clicks, keeping
     * three flags that decide how the field is drawn.
     */
    private class PasswordField(val textView: EditText,
                                private val bottomLineView: View,
                                private val clearButton: View) : TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

        private var focused = false
        private var hasText = false
        private var hasError = false

        init {
            // Masks the characters with the given bullet.
            textView.transformationMethod = CustomPasswordTransformationMethod('●')
        }

        private fun setFocused(f: Boolean) {
            // Redraws only when the flag really changes, which also applies to the other two
            // setters.
            if (focused != f) {
                focused = f
                updateAppearance()
            }
        }

        private fun setHasText(text: Boolean) {
            if (hasText != text) {
                hasText = text
                updateAppearance()
            }
        }

        fun setHasError(e: Boolean) {
            if (hasError != e) {
                hasError = e
                updateAppearance()
            }
        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            setFocused(hasFocus)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Null or empty text counts as no text, which hides the clear button.
            setHasText(s?.toString()?.isNotEmpty() == true)
        }

        override fun onClick(v: View?) {
            if (v == clearButton) {
                // Clearing fires afterTextChanged, so hasText drops and the button hides. It also
                // emits an empty string to the textChanges stream.
                textView.text = null
            }
        }

        private fun updateAppearance() {
            // An error colour wins over the focus colour. For example, a focused field with an
            // error still gets the error line.
            val lineColorId = when {
                hasError -> R.color.vt__password_change__field__bottom_line__error
                focused -> R.color.vt__password_change__field__bottom_line__focus
                else -> R.color.vt__password_change__field__bottom_line
            }
            val lineColor = ContextCompat.getColor(textView.context, lineColorId)
            bottomLineView.setBackgroundColor(lineColor)
            // The clear button is visible only while the field is both focused and non-empty.
            clearButton.visibility = if (focused && hasText) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        fun bind() {
            // Reads the field's current focus and text so the flags match the view before any
            // listener fires.
            setFocused(textView.hasFocus())
            setHasText(textView.text?.isNotEmpty() == true)
            // Called directly because the setters redraw only on change, and with all flags still
            // false no first redraw would happen.
            updateAppearance()
            textView.addTextChangedListener(this)
            // Replaces any focus listener the EditText already had.
            textView.onFocusChangeListener = this
            clearButton.setOnClickListener(this)
        }
    }
}

/*
 * Phone-number change screen wired into an MVI loop. Typing and clicks on the complete button
 * become ContactChangeEvent values, with every non-digit stripped, and go to a
 * ContactChangePresenter built with this fragment as its view. State changes flow back through the
 * state subscriber, which restyles the input's underline, error label and check icon and toggles
 * the button. Failures of changeContactAction are shown as a long toast. The lazy actions stream
 * reads the fragment's view, so it must first be accessed after the view has been created.
 */
package com.teltedex.sdk.ui.common.component.contact

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.formatPhoneNumber
import com.teltedex.sdk.ui.common.metrics.PhoneNumberTextWatcher
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

open class PhoneNumberChangeFragment : MviFragment<ContactChangeState, ContactChangeContract.Controller>(), ContactChangeContract.View {

    /**
     * Built once on first access. It dereferences view!!, so access before the view exists throws,
     * and the streams stay bound to the widgets of the view present at that moment.
     */
    override val actions: Observable<ContactChangeEvent> by lazy {
        // Both branches strip everything but digits, so "+1 (555) 010" becomes "1555010".
        // Characters added for display never reach the presenter.
        Observable.merge(
            RxTextView.textChanges(view!!.findViewById(R.id.new_phone_number))
                .map { it.toString().replace(Regex("[^\\d]"), "") }
                .map { ContactChangeEvent.ValidatePhoneField(it) },

            RxView.clicks(view!!.findViewById(R.id.btn_complete))
                .map {
                    // The field is read when the click happens rather than taken from the last
                    // text event, so Confirm carries the text as it stands at that moment.
                    view!!.findViewById<EditText>(R.id.new_phone_number)
                        .text.toString().replace(Regex("[^\\d]"), "")
                }
                .map { ContactChangeEvent.Confirm(it) }
        )
    }


    override fun createViewState(savedInstanceState: Bundle?): ContactChangeState = ContactChangeState()

    override fun createPresenter(
        storage: StateStore<GlobalState<ContactChangeState>>,
        handler: CommonExceptionHandler,
        dispatcher: ActionDispatcher?
    ): ContactChangeContract.Controller =
        ContactChangePresenter(this, storage, handler, dispatcher)

    /**
     * Extends the base handler rather than replacing it. context!! means the toast can only be
     * shown while the fragment is attached.
     */
    override fun createPresenter(): CommonExceptionHandler {
        return super.createPresenter()
            .registerHandler(ContactChangeContract.changeContactAction) { _, _ ->
                UiHelper.makeToast(
                    context!!,
                    R.string.vt__contact_change__error__failed,
                    Toast.LENGTH_LONG
                ).show()
                true
            }
    }

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__contact_change, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view != null) {
            setupViews(view)
        }
    }

    /**
     * The watcher formats the new number as it is typed. The current number comes from
     * AppSession.session!!, so this throws if there is no session.
     */
    private fun setupViews(view: View) {
        view.findViewById<EditText>(R.id.new_phone_number)
            .addTextChangedListener(PhoneNumberTextWatcher())
        view.findViewById<TextView>(R.id.old_phone_number).text =
                formatPhoneNumber(AppSession.session!!.phone)
    }

    /**
     * Both selectors read subState through a safe call, so a missing subState yields null for both
     * the error and the enabled flag.
     */
    override fun createStateSubscriber(): StateObserverList<GlobalState<ContactChangeState>> {
        return super.createStateSubscriber()
            .watchValue({ it.subState?.newPhoneError }, this::onPhoneFieldErrorChanged)
            .watchCurrentValue({ it.subState?.enabled }, this::onEnableChanged)
    }

    /**
     * There are three outcomes. A null error sets the OK underline, hides the message and shows
     * the check. An error with no message text uses the neutral underline and hides and clears the
     * label. An error with text uses the error underline and shows the text. The check is hidden
     * whenever an error is present.
     */
    private fun onPhoneFieldErrorChanged(phoneError: PhoneError?) {

        if (phoneError != null) {

            val error = getPhoneFieldErrorMessage(phoneError)

            if (error == null || error.isEmpty()) {

                view!!.findViewById<View>(R.id.new_phone_number_bottom_line)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.vt__contact_change__field__bottom_line
                        )
                    )
                view!!.findViewById<TextView>(R.id.contact_error_message).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.contact_error_message).text = null
            } else {

                view!!.findViewById<View>(R.id.new_phone_number_bottom_line)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.vt__contact_change__field__bottom_line__error
                        )
                    )
                view!!.findViewById<TextView>(R.id.contact_error_message).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.contact_error_message).text = error
            }

            view!!.findViewById<ImageView>(R.id.success_check).visibility = View.GONE
        } else {

            view!!.findViewById<View>(R.id.new_phone_number_bottom_line)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.vt__contact_change__field__bottom_line__ok
                    )
                )
            view!!.findViewById<TextView>(R.id.contact_error_message).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.success_check).visibility = View.VISIBLE
        }
    }

    private fun onEnableChanged(enabled: Boolean) {
        // The complete button's enabled state mirrors the state's enabled flag.
        view!!.findViewById<Button>(R.id.btn_complete).isEnabled = enabled
    }

    /**
     * Only NOT_ONLY_NUMBER maps to a string. Every other value, and null, returns null, which the
     * caller handles the same way as an empty message.
     */
    private fun getPhoneFieldErrorMessage(phoneError: PhoneError?): String? {
        return if (phoneError != null) when (phoneError) {
            PhoneError.NOT_ONLY_NUMBER -> getString(R.string.vt__contact_change__error__not_only_number)
            else -> null
        } else {
            null
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

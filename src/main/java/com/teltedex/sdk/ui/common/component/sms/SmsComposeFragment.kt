/*
 * Runs an SMS compose screen on the MVI base. The state starts from the fragment arguments and the
 * preset config. Each user input (buttons, the checkbox, preset rows, dialog results, cropped
 * photos) becomes an Action pushed through one PublishSubject, which is the actions stream. State
 * changes flow back into the preset list, the attachment row, the reserved checkbox and the date
 * button. Commands from the presenter go to two chained handlers, and dialogs shown under fixed
 * tags report back through onDialogResult.
 */
package com.teltedex.sdk.ui.common.component.sms

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.FragmentActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.settings.SmsPresenter
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.metrics.setVisible
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SMS compose screen for one task's recipient: text, the company presets (with the driver's own
 * edits), an optional photo and an optional send date, sent through SmsPresenter. Subclasses open
 * the camera or the gallery and hand the cropped file back through onImageCropped.
 */
abstract class SmsComposeFragment : MviFragment<SmsState, SmsContract.SmsListener>(),
    SmsContract.View, PresetViewHolder.PresetListener {

    /**
     * Being a PublishSubject, it drops any action emitted while nothing is subscribed.
     */
    private val actionSubject = PublishSubject.create<Action>()
    override val actions: Observable<Action> = actionSubject

    /**
     * Built once per fragment instance with this fragment as its PresetListener, so each
     * onViewCreated reattaches the same adapter.
     */
    private val presetAdapter = PresetListAdapter(this)

    /**
     * Remote presets count only when isUseSmsPreset is on; otherwise just the user presets are
     * merged. The send date starts at the current time, and both arguments come from
     * createArguments, so arguments!! throws if the fragment was made without them.
     */
    override fun createViewState(savedInstanceState: Bundle?): SmsState {
        val config = AppSession.remoteConfig
        return SmsState(
            sendDate = Date(),
            phoneNumber = arguments!!.getString(ARG_PHONE_NUMBER),
            taskId = arguments!!.getString(ARG_TASK_ID)
        ).mergeActions(
            remote = if (config.isUseSmsPreset) config.smsPresets else emptyList(),
            local = AppSession.getUserSmsPresets()
        )
    }

    override fun createPresenter(
        stateStorage: StateStore<GlobalState<SmsState>>,
        exceptionHandler: CommonExceptionHandler,
        viewModelProvider: ActionDispatcher?
    ): SmsContract.SmsListener = SmsPresenter(this, stateStorage, exceptionHandler, viewModelProvider)

    // NavigateSmsSendAndFinish is a NoOpCommand, which FragmentActionHandler answers by finishing
    // the activity; the stored SMS is handed to the session for sending first.
    override fun createViewModelProvider(): ActionDispatcher =
        object : FragmentActionHandler(this) {
            override fun handle(action: UiEvent.UiCommand): Boolean {
                if (action is SmsAction.NavigateSmsSendAndFinish) {
                    AppSession.addSms(action.sms)
                }
                return super.handle(action)
            }
        }.addHandler(object : ActionDispatcher.ActionHandler {
            // Claims ShowHowto and SelectUserPreset by returning true; any other command gets
            // false so another handler can take it.
            override fun handle(action: UiEvent.UiCommand): Boolean = when (action) {
                is SmsAction.ShowHowto -> {
                    when (action.howto) {
                        ImageSource.CAMERA -> onCameraActionImpl()
                        ImageSource.GALLERY -> onGalleryActionImpl()
                    }
                    true
                }
                is SmsAction.SelectUserPreset -> {
                    // Does nothing when no preset has that id.
                    showPresetModifyDialog(action.id)
                    true
                }
                else -> false
            }
        })

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__sms__compose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.preset_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = presetAdapter
        }
        // The picker lists camera first and gallery second; onDialogResult maps the chosen index
        // through ImageSource.values(), so this order must match the enum's order.
        view.findViewById<Button>(R.id.btn_attach).setOnClickListener {
            PhotoPickerDialog.Builder(requireContext(), arrayOf(
                getString(R.string.vt__sms__howto_pick_photo__camera),
                getString(R.string.vt__sms__howto_pick_photo__gallery)
            )).show(childFragmentManager, TAG_PHOTO_PICKER)
        }
        view.findViewById<Button>(R.id.btn_remove_attachment).setOnClickListener {
            // A null path clears the attachment, and onAttachmentChanged then hides the attachment
            // frame.
            actionSubject.onNext(Action.SetAttachmentPath(null))
        }
        // This also fires when onReservedSmsChanged sets isChecked in code, which is why that
        // method only writes the box when the value differs.
        view.findViewById<CheckBox>(R.id.checkbox_reserved).setOnCheckedChangeListener { _, isChecked ->
            actionSubject.onNext(Action.SetReservedSms(isChecked))
        }
        view.findViewById<Button>(R.id.btn_send_date).setOnClickListener {
            // Opens at the stored send date in milliseconds, or null when there is no sub-state.
            SendDatePickerDialog.Builder(requireContext(), stateStorage.state.subState?.sendDate?.time)
                .show(childFragmentManager, TAG_SEND_DATE)
        }
        view.findViewById<Button>(R.id.btn_send).setOnClickListener {
            // With no sub-state the tap sends nothing. Otherwise the text comes from the field,
            // while the number, task id and attachment come from state. The send date is passed
            // only when reserved sending is on, and is null otherwise.
            stateStorage.state.subState?.let { state ->
                actionSubject.onNext(Action.Send(
                    phoneNumber = state.phoneNumber,
                    taskId = state.taskId,
                    content = view.findViewById<EditText>(R.id.sms_content).text.toString(),
                    sendDate = if (state.reservedSmsEnabled) state.sendDate else null,
                    attachmentPath = state.attachmentPath
                ))
            }
        }
    }

    override fun createStateSubscriber(): StateObserverList<GlobalState<SmsState>> {
        return super.createStateSubscriber()
            .watchCurrentValue({ it.subState?.presetActions }, presetAdapter::setPresets)
            .watchValue({ it.subState?.attachmentPath }, ::onAttachmentChanged)
            .watchCurrentValue({ it.subState?.reservedSmsEnabled }, ::onReservedSmsChanged)
            .watchCurrentValue({ it.subState?.sendDate }, ::onSendDateChanged)
    }

    override fun onResetRequested(key: String) {
        actionSubject.onNext(Action.ResetUserPreset(key))
    }

    override fun onChangeRequested(key: String) {
        actionSubject.onNext(Action.ClickModifyPreset(key))
    }

    /**
     * Each branch needs RESULT_OK and a non-null bundle; any other tag or result is ignored.
     */
    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        super.onDialogResult(tag, resultCode, data)
        when (tag) {
            TAG_PHOTO_PICKER -> if (resultCode == Activity.RESULT_OK && data != null) {
                val index = data.getInt(PhotoPickerDialog.KEY_SELECTED_INDEX, -1)
                // The -1 default, or any index outside the enum, selects nothing.
                if (index in ImageSource.values().indices) {
                    actionSubject.onNext(Action.ClickAttachmentSelect(ImageSource.values()[index]))
                }
            }
            TAG_PRESET_MODIFY -> if (resultCode == Activity.RESULT_OK && data != null) {
                actionSubject.onNext(Action.SetUserPreset(
                    data.getString(PresetModifyDialog.KEY_PRESET_ID),
                    data.getString(PresetModifyDialog.KEY_PRESET_VALUE)
                ))
            }
            // The send date is taken only when the dialog closed on its positive button.
            TAG_SEND_DATE -> if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getInt(BaseDialogFragment.KEY_WHICH) == DialogInterface.BUTTON_POSITIVE) {
                actionSubject.onNext(Action.SetSendDate(Date(data.getLong(SendDatePickerDialog.EXTRA_TIME))))
            }
        }
    }

    /**
     * Opens the camera; the cropped photo comes back through onImageCropped.
     */
    protected abstract fun onCameraActionImpl()

    /**
     * Opens the gallery; the cropped photo comes back through onImageCropped.
     */
    protected abstract fun onGalleryActionImpl()

    /**
     * Subclasses call this with the cropped file's path after onCameraActionImpl or
     * onGalleryActionImpl.
     */
    protected fun onImageCropped(path: String) {
        actionSubject.onNext(Action.SetAttachmentPath(path))
    }

    private fun showPresetModifyDialog(id: String) {
        // Matches on the remote key and fills the dialog with the preset's effective value.
        val preset = stateStorage.state.subState?.presetActions?.firstOrNull { it.remote.key == id } ?: return
        PresetModifyDialog.Builder(requireContext(), id, preset.effective.value)
            .show(childFragmentManager, TAG_PRESET_MODIFY)
    }

    /**
     * The safe calls drop updates that arrive while no view exists.
     */
    private fun onAttachmentChanged(path: String?) {
        view?.findViewById<TextView>(R.id.attachment_path)?.text = path
        view?.findViewById<View>(R.id.attachment_frame)?.setVisible(path != null)
    }

    private fun onReservedSmsChanged(enabled: Boolean) {
        view?.findViewById<CheckBox>(R.id.checkbox_reserved)?.let {
            // The equality check keeps the checkbox listener from sending a second SetReservedSms
            // for a value already in state.
            if (it.isChecked != enabled) it.isChecked = enabled
        }
        view?.findViewById<View>(R.id.btn_send_date)?.isEnabled = enabled
    }

    private fun onSendDateChanged(date: Date) {
        // Formats with a pattern from resources in the default locale, building a new formatter on
        // each call.
        view?.findViewById<TextView>(R.id.btn_send_date)?.text =
            SimpleDateFormat(getString(R.string.vt__sms__send_sms__reserved__date_format), Locale.getDefault()).format(date)
    }

    companion object {
        /**
         * Prefixing with withUiPackage keeps these argument keys and dialog tags from clashing
         * with other keys in the same bundle or fragment manager.
         */
        private val ARG_TASK_ID = UiHelper.withUiPackage("ARG_TASK_ID")
        private val ARG_PHONE_NUMBER = UiHelper.withUiPackage("ARG_PHONE_NUMBER")
        private val TAG_PHOTO_PICKER = UiHelper.withUiPackage("PHOTO_PICKER")
        private val TAG_PRESET_MODIFY = UiHelper.withUiPackage("PRESET_MODIFY")
        private val TAG_SEND_DATE = UiHelper.withUiPackage("SEND_DATE")

        /**
         * Builds the bundle that createViewState reads; both values are needed because that method
         * requires arguments.
         */
        @JvmStatic
        fun createArguments(taskId: String, phoneNumber: String): Bundle {
            return Bundle().apply {
                putString(ARG_TASK_ID, taskId)
                putString(ARG_PHONE_NUMBER, phoneNumber)
            }
        }
    }
}

/*
 * Shows a settings screen with push sound and vibration checkboxes, a version line, a theme
 * spinner and an address type picker, wired into the MVI base class. Checkbox changes flow out as
 * actions merged with a subject and are handled by SettingsPresenter. They come back as state
 * through the watchers added in createStateSubscriber, whose handlers update the checkboxes and
 * write the flags to AppSession. The theme spinner and the address type dialog skip that loop and
 * write to AppSession directly; the dialog result arrives in onDialogResult under the tag used to
 * show it.
 */
package com.teltedex.sdk.ui.common.component.settings

import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.teltedex.sdk.core.model.AddressSystem
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.vt__settings.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class SettingsFragment : MviFragment<SettingsState, SettingsContract.SettingsPresenterContract>(),
    SettingsContract.SettingsView {

    private val uiActionSubject: io.reactivex.subjects.PublishSubject<SettingsUiAction> = io.reactivex.subjects.PublishSubject.create()
    private var uiModeManager: UiModeManager? = null

    companion object {
        /**
         * The tag used both to show the dialog and to match its result in onDialogResult; both
         * places read localAddressTypeSelectorTag, so they stay equal.
         */
        private val localAddressTypeSelectorKey = UiHelper.withUiPackage("LOCAL_ADDRESS_TYPE_SELECTOR")
        private val localAddressTypeSelectorTag
            get() = localAddressTypeSelectorKey
    }

    /**
     * Each read builds fresh checkbox streams from the synthetic view properties, so it needs the
     * content view to exist. RxBinding's checkedChanges also emits the current checked state on
     * subscribe, so the presenter receives the starting values.
     */
    override val actions: Observable<SettingsUiAction> get() =
        Observable.merge(
            pushSoundSettingsChangeAction,
            pushVibrateSettingsChangeAction,
            uiActionSubject
        )

    override fun createPresenter(
        storage: StateStore<GlobalState<SettingsState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
    ): SettingsContract.SettingsPresenterContract = SettingsPresenter(
        this,
        storage,
        exceptionHandler,
        actionDispatcher
    )

    override fun createViewState(bundle: Bundle?): SettingsState = createModel(bundle)

    /**
     * Seeds the state from the version string and the flags stored in AppSession, so the first
     * render matches what was saved.
     */
    protected fun createModel(bundle: Bundle?): SettingsState {
        return SettingsState(
            appVersionName,
            AppSession.isPushVibrateEnabled,
            AppSession.isPushSoundEnabled
        )
    }

    /**
     * Adds four watchers to the base subscriber; the first three read the settings sub-state,
     * which is nullable, while the address type is read from the global state itself.
     */
    override fun createStateSubscriber(): StateObserverList<GlobalState<SettingsState>> {
        return super.createStateSubscriber()
            .watchCurrentValue({ it.subState?.pushVibrateEnabled }, this::onPushVibrateEnabledChanged)
            .watchCurrentValue({ it.subState?.pushSoundEnabled }, this::onPushSoundEnabledChanged)
            .watchCurrentValue({ it.subState?.appVersion }, this::onAppVersionChanged)
            .watchCurrentValue({ it.addressType }, this::onLocalAddressTypeChanged)
    }

    private val pushSoundSettingsChangeAction
        get() = RxCompoundButton.checkedChanges(checkbox_push_sound)
            .map { SettingsUiAction.SetPushSound(it) }

    private val pushVibrateSettingsChangeAction
        get() = RxCompoundButton.checkedChanges(checkbox_push_vibrate)
            .map { SettingsUiAction.SetPushVibrate(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiModeManager = requireContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.vt__settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view!!)
    }

    private fun setupViews(view: View) {
        // Spinner positions in vt__theme_types are used directly as night mode values, so the
        // order of that array decides which mode each entry sets.
        val adapter = ArrayAdapter.createFromResource(
            context,
            R.array.vt__theme_types, android.R.layout.simple_spinner_item
        )

// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

// Apply the adapter to the spinner
        app_theme_spinner.adapter = adapter
        app_theme_spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Writes the theme straight to AppSession without going through an action;
                        // a position outside 0..2 throws.
                        AppSession.setNightMode(position.validateNightModeIndex())

                    }


                }

        val currentMode = AppSession.nightMode
        // The stored mode is used as the spinner position, so mode 1 selects the second entry; a
        // stored mode outside 0..2 throws here during view setup.
        app_theme_spinner.setSelection(currentMode.validateNightMode())
        btn_send_bug_reporting.visibility =
                View.GONE
        btn_send_bug_reporting.setOnClickListener {
            sendLogcat()
        }
        btn_change_local_address_type
            .setOnClickListener {
                showLocalAddressTypeDialog()
            }
    }

    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        super.onDialogResult(tag, resultCode, data)
        // Both the result code and the "which" extra must equal BUTTON_POSITIVE (-1); a dismissed
        // dialog or a missing bundle leaves the address type unchanged.
        val success = resultCode == DialogInterface.BUTTON_POSITIVE &&
                data != null && data.getInt("which") == DialogInterface.BUTTON_POSITIVE

        when (tag) {
            localAddressTypeSelectorTag -> if (success && data != null) {
                // The values offered to the dialog come from buildLocalAddressTypes, which uses 0
                // for road and 1 for old.
                val addressType = data.getInt(AddressTypeSelectDialog.extraAddressType)
                AppSession.setAddressType(addressType)
            }
        }
    }

    /**
     * A UI version name U and a core version name C give "U (C)"; subclasses may override this.
     */
    protected open val appVersionName
        get() = "${getString(R.string.vt__ui_version_name)} (${getString(R.string.vt__core_version_name)})"

    private fun onAppVersionChanged(text: String) {
        app_version_value.setText(text)
    }

    private fun onPushVibrateEnabledChanged(enabled: Boolean) {
        // The guard leaves the checkbox alone when it already shows the state, such as after the
        // user's own tap. AppSession is written in either case, so the stored flag stays in step
        // with the state.
        if (checkbox_push_vibrate
                .isChecked != enabled
        )
            checkbox_push_vibrate.setCheckedImmediatelyNoEvent(
                enabled
            )
        AppSession.setPushVibrateEnabled(enabled)
    }

    private fun onPushSoundEnabledChanged(enabled: Boolean) {
        // Same pattern as the vibrate handler: the checkbox is only set when it differs, and the
        // sound flag is always saved.
        if (checkbox_push_sound
                .isChecked != enabled
        )
            checkbox_push_sound.setCheckedImmediatelyNoEvent(
                enabled
            )
        AppSession.setPushSoundEnabled(enabled)
    }

    /**
     * Runs for each address type value from the state; this handler only hides the change frame.
     */
    private fun onLocalAddressTypeChanged(localAddressType: Int) {
        change_local_address_type_frame.visibility =
                View.GONE
    }

    // Only modes 0..2 are accepted; the value is passed through unchanged.
    private fun Int.validateNightMode() = when (this) {
        0 -> 0
        1 -> 1
        2 -> 2
        else -> throw IllegalStateException("Invalid night mode $this")
    }

    // Only spinner positions 0..2 are accepted; the value is passed through unchanged.
    private fun Int.validateNightModeIndex() = when (this) {
        0 -> 0
        1 -> 1
        2 -> 2
        else -> throw IllegalStateException("Invalid night mode index $this")
    }

    /**
     * Opens the picker preselected with the stored address type; the choice comes back through
     * onDialogResult under the same tag.
     */
    private fun showLocalAddressTypeDialog() {
        val context = requireContext()
        val localAddressTypes = buildLocalAddressTypes()
        val defaultAddressType = AppSession.addressType
        AddressTypeSelectDialog.Builder(context, localAddressTypes, defaultAddressType)
            .show(childFragmentManager, localAddressTypeSelectorTag)
    }

    private fun buildLocalAddressTypes() =
        if (AppSession.remoteConfig.addressSystem == AddressSystem.KOREA)
            arrayOf(
                AddressTypeSelectAction(
                    getString(R.string.vt__settings__local_address_type_selector__ko__road),
                    getString(R.string.vt__settings__local_address_type__ko__road__example),
                    0
                ),
                AddressTypeSelectAction(
                    getString(R.string.vt__settings__local_address_type_selector__ko__old),
                    getString(R.string.vt__settings__local_address_type__ko__old__example),
                    1
                )
            ) else emptyArray<AddressTypeSelectAction>()


    private fun sendLogcat() {
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. createTempFile
        // adds its own random part before ".txt", so two reports made in the same second get
        // different names.
        val name = "logcat_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}"
        // A logcat folder inside the app cache; mkdir creates only this last level, which is
        // enough because cacheDir already exists.
        val dir = File(requireContext().cacheDir.toString() + "/logcat")
        if (dir.exists() == false) {
            dir.mkdir()
        }

        val file = File.createTempFile(name, ".txt", dir)
        // -d dumps the buffer and exits, -v time prefixes each line with a timestamp, and -f
        // writes to the temp file. The last argument is a filter spec built from the package name
        // at priority V.
        val command = arrayOf<String>(
            "logcat",
            "-d",
            "-v",
            "time",
            "-f",
            file.absolutePath,
            "${requireContext().applicationContext.packageName}:V"
        )
        Runtime.getRuntime().exec(command)

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("bug-report@mail.example"))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug report")
        sendIntent.putExtra(Intent.EXTRA_TEXT, "")

        // When the file is readable it is attached as a stream URI from getUriForFile, with read
        // permission granted to the handlers. Otherwise a toast shows the results of both checks.
        if (file.exists() == true && file.canRead() == true) {
            val uri = getUriForFile(file)
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            UiHelper.grantUriPermissionToHandlers(requireContext(), sendIntent, uri)
        } else {
            Toast.makeText(
                context,
                "Failed to attach logcat (${file.exists()}, ${file.canRead()}",
                Toast.LENGTH_SHORT
            ).show()
        }
        // The chooser opens in both branches, so the email can be sent with or without the log
        // attached.
        startActivity(
            Intent.createChooser(
                sendIntent,
                "Send email..."
            )
        )
    }

    /**
     * Subclasses supply the URI for the log file that receiving apps open with the granted read
     * permission.
     */
    protected abstract fun getUriForFile(file: File): Uri
}

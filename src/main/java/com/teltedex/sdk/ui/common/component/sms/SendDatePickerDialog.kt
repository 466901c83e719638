/*
 * Shows a dialog for picking the date and time an SMS is sent. The start time is read from the
 * arguments the Builder writes and kept in sendCal, rounded down to the whole minute. The date and
 * time pickers both write into that one Calendar, and every change checks the time again. The
 * confirm button is enabled only when the chosen time is more than ten minutes away, and it
 * returns the time in millis under EXTRA_TIME.
 */
package com.teltedex.sdk.ui.common.component.sms

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.setVisible
import com.teltedex.sdk.ui.common.metrics.UiHelper.withUiPackage
import kotlinx.android.synthetic.main.vt__sms__send_date_picker__dialog.*
import java.util.Calendar
import java.util.Date

class SendDatePickerDialog : BaseDialogFragment() {
	companion object {
		/**
		 * The same key carries the start time into the dialog and the chosen time back out in the
		 * result bundle.
		 */
		@JvmField
		val EXTRA_TIME = withUiPackage("EXTRA_TIME")
	}

	/**
	 * Created in onCreate, so it exists before onViewCreated reads it; both picker listeners
	 * change it in place.
	 */
	private lateinit var sendCal: Calendar

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		super.onCancel(dialog)

		val time = arguments!!.getLong(EXTRA_TIME)

		val cal = Calendar.getInstance()
		// If the argument is missing, getLong gives 0, so the dialog starts at the current time.
		if (time > 0) {
			cal.timeInMillis = time
		}
		// Seconds and millis are cleared because the pickers only set hour and minute, so the
		// result is a whole minute.
		cal.set(Calendar.SECOND, 0)
		cal.set(Calendar.MILLISECOND, 0)
		sendCal = cal
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		if (inflater == null) {
			return null
		}
		return inflater.inflate(R.layout.vt__sms__send_date_picker__dialog, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// remove header
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			// Looks up the platform's internal date picker header by name, then hides it.
			val id = Resources.getSystem()
				.getIdentifier("date_picker_header", "id", "android")
			val header = date_picker.findViewById<View>(id)
			header.setVisible(false)
		}

		val year = sendCal[Calendar.YEAR]
		val month = sendCal[Calendar.MONTH]
		val day = sendCal[Calendar.DAY_OF_MONTH]

		// This listener changes only the date fields, so the chosen hour and minute stay as they
		// were.
		date_picker.init(year, month, day) { _, year, monthOfYear, dayOfMonth ->
			sendCal[Calendar.YEAR] = year
			sendCal[Calendar.MONTH] = monthOfYear
			sendCal[Calendar.DAY_OF_MONTH] = dayOfMonth
			updateConfirmState(sendCal.time)
		}

		val hour = sendCal[Calendar.HOUR_OF_DAY]
		val minute = sendCal[Calendar.MINUTE]

		// On API 23 and later the hour/minute properties are used; older versions only have the
		// deprecated currentHour/currentMinute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			time_picker.hour = hour
			time_picker.minute = minute
		} else {
			@Suppress("DEPRECATION")
			time_picker.currentHour = hour
			@Suppress("DEPRECATION")
			time_picker.currentMinute = minute

		}

		time_picker.setOnTimeChangedListener { _, hourOfDay, minute ->
			sendCal[Calendar.HOUR_OF_DAY] = hourOfDay
			sendCal[Calendar.MINUTE] = minute

			updateConfirmState(sendCal.time)
		}

		btn_date_pick_cancel.setOnClickListener {
			dismissWithResult(DialogInterface.BUTTON_NEGATIVE)
		}

		btn_date_pick_confirm.setOnClickListener {
			finishWithResult(DialogInterface.BUTTON_POSITIVE, Bundle().apply {
				putLong(EXTRA_TIME, sendCal.timeInMillis)
			})
		}
		// Runs once for the start time, so the button and warning are correct before the user
		// changes anything.
		updateConfirmState(sendCal.time)
	}

	private fun updateConfirmState(time: Date) {
		// before() is strict: at 12:00 the limit is 12:10, so 12:10 stays disabled and 12:11 is
		// enabled.
		val isAbleToSend =
			Calendar.getInstance().also { it.add(Calendar.MINUTE, 10) }
				.time.before(time)

		btn_date_pick_confirm.isEnabled = isAbleToSend
		invalid_text.setVisible(!isAbleToSend)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	class Builder(
		private val context: Context,
		private val sendTime: Long?,
		theme: Int = 0
	) {
		private val theme = resolveTheme(context, theme)
		private val reservedEnabled = true

		private fun buildArguments(): Bundle {
			return Bundle().apply {
				putBoolean(KEY_CANCELABLE, reservedEnabled)
				putInt(KEY_THEME, theme)

				// With no send time, EXTRA_TIME is left out and the dialog falls back to the
				// current time.
				if (sendTime != null) {
					putLong(EXTRA_TIME, sendTime)
				}
			}
		}

		fun build(): SendDatePickerDialog {
			return SendDatePickerDialog().apply {
				arguments = buildArguments()
			}
		}

		fun show(manager: FragmentManager, tag: String?): SendDatePickerDialog {
			return build().also { it.show(manager, tag) }
		}
	}
}

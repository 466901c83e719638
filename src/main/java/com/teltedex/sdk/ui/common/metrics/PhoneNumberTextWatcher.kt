/*
 * Passes each TextWatcher callback to a watcher chosen by country, falling back to the platform
 * PhoneNumberFormattingTextWatcher. Only Korea is registered, and its watcher reformats the text
 * through formatKoreanNumber after each edit. The locale is fixed when the watcher is built, so
 * one instance sends every callback to the same delegate.
 */
package com.teltedex.sdk.ui.common.metrics

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

class PhoneNumberTextWatcher(private val locale: Locale = Locale.getDefault()) : TextWatcher {

  private val countryWatchers = hashMapOf<String, TextWatcher>()
  private val phoneFormatter = PhoneNumberFormattingTextWatcher()

  init {
    countryWatchers[Locale.KOREA.country] = KoreanPhoneTextWatcher()
  }

  override fun afterTextChanged(editable: Editable?) {
    (countryWatchers[locale.country] ?: phoneFormatter).afterTextChanged(editable)
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    (countryWatchers[locale.country] ?: phoneFormatter).beforeTextChanged(s, start, count, after)
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    (countryWatchers[locale.country] ?: phoneFormatter).onTextChanged(s, start, before, count)
  }

  class KoreanPhoneTextWatcher : TextWatcher {

    private var isFormatting = false

    override fun afterTextChanged(editable: Editable?) {
      if (editable == null) return
      // Replacing the Editable's contents fires afterTextChanged on this watcher again; the flag
      // stops that nested call from formatting a second time.
      if (isFormatting) return
      isFormatting = true
      formatKoreanNumber(editable)
      isFormatting = false
    }

    override fun beforeTextChanged(
      s: CharSequence?,
      start: Int,
      count: Int,
      after: Int
    ) {
      // no-op
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      // no-op
    }
  }
}

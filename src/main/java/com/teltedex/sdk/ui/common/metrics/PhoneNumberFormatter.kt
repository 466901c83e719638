/*
 * Adds dashes to phone numbers for the Korean locale and passes every other locale to
 * PhoneNumberUtils. formatKoreanNumber rewrites the given Editable in place.
 */
package com.teltedex.sdk.ui.common.metrics

import android.telephony.PhoneNumberUtils
import android.text.Editable
import java.util.Locale

fun formatPhoneNumber(number: String, locale: Locale = Locale.getDefault()): String {
  return if (locale.country == Locale.KOREA.country) {
    val editable = Editable.Factory.getInstance().newEditable(number)
    formatKoreanNumber(editable)
    editable.toString()
  } else {
    PhoneNumberUtils.formatNumber(number)
  }
}

fun formatKoreanNumber(number: Editable) {
  val result = StringBuilder()
  val cleanInput = number.toString().replace("[^\\d]".toRegex(), "")

  result.append(cleanInput)

  if (result.length > 3) result.insert(3, "-")
  // After the first dash, 10 digits give length 11 and split 3-3-4 ("010-123-4567"); 11 digits
  // split 3-4-4, and anything longer is cut to 13 characters.
  if (result.length == 11) {
    result.insert(7, "-")
  } else if (result.length > 8) {
    result.insert(8, "-")
  }
  if (result.length > 13) result.delete(13, result.length)

  number.replace(0, number.length, result.toString())
}

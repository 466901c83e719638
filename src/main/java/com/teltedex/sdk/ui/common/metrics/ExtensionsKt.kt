/*
 * String checks, a View visibility toggle, and a bridge that turns an ApiCall into an Rx Single
 * through RequestRxAdapter.
 */
package com.teltedex.sdk.ui.common.metrics

import android.view.View
import com.teltedex.sdk.core.ApiCall
import io.reactivex.Single

fun <T> ApiCall<T>.toSingle(): Single<T> {
  return RequestRxAdapter.toSingle(this)
}

fun String.containsLettersAndDigits(): Boolean {
  // True only for strings made of ASCII letters and digits that contain at least one of each, e.g.
  // "ab12" is true and "abcd" is false.
  return matches(Regex("^([0-9]+[a-zA-Z]+|[a-zA-Z]+[0-9]+)[0-9a-zA-Z]*$"))
}

fun String.isAlphanumeric(): Boolean {
  return Regex("[^a-zA-Z0-9]").containsMatchIn(this).not()
}

/** No repeat same chars more than [length - 1] */
fun String.hasNoRepeatRun(length: Int): Boolean {
  if (length <= 1) return false
  return matches(Regex(".*([a-zA-Z0-9])\\1{${length - 1},}.*")).not()
}

fun String.isDigits(): Boolean {
  return matches(Regex("[0-9]+"))
}

fun View.setVisible(visible: Boolean) {
  visibility = if (visible) View.VISIBLE else View.GONE
}

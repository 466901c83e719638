/*
 * Pairs a thrown error with an optional tag as a Signal.
 */
package com.teltedex.sdk.ui.common.component.state

data class StateError(val throwable: Throwable,
                      val tag: String?) : Signal

/*
 * Adapts a selector and callback into a state listener that fires only when the selected value
 * changes. With no previous state, the previous value is null.
 */
package com.teltedex.sdk.ui.common.component.state

class SelectorChangeObserver<VS : UiState, T>(private val selector: (VS) -> T, private val observer: (VS, T?, T) -> Unit) : (VS?, VS) -> Unit {

    override fun invoke(previous: VS?, curr: VS) {
        val prevValue = previous?.let { selector(it) }
        val currValue = selector(curr)

        // Selected values are compared by identity
        if (prevValue !== currValue) {
            observer(curr, prevValue, currValue)
        }
    }
}

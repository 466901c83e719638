/*
 * Passes each state transition to every registered observer, in the order they were added. The
 * watch helpers wrap a selector and callback in a SelectorChangeObserver, so callbacks run only on
 * a change of the selected value. Each add returns this list, so registrations can be chained.
 */
package com.teltedex.sdk.ui.common.component.state

class StateObserverList<VS : UiState> : (VS?, VS) -> Unit {

    private val observers = mutableListOf<(VS?, VS) -> Unit>()

    override fun invoke(previous: VS?, curr: VS) {
        observers.forEach { it(previous, curr) }
    }

    fun addObserver(consumer: (VS?, VS) -> Unit): StateObserverList<VS> = this.also {
        observers.add(consumer)
    }

    /**
     * Every other helper goes through this one: the observer gets the full current state and the
     * previous and current selected values, and either value may be null.
     */
    fun <T> watch(selector: (VS) -> T?, observer: (VS, T?, T?) -> Unit) = addObserver(SelectorChangeObserver<VS, T?>(selector, observer))

    @JvmName("watchIgnoringState")
    fun <T> watchIgnoringState(selector: (VS) -> T?, observer: (T?, T?) -> Unit) =
        addObserver(SelectorChangeObserver<VS, T?>(selector) { _, prev, curr -> observer(prev, curr) })

    @JvmName("watchValue")
    fun <T> watchValue(selector: (VS) -> T?, observer: (T?) -> Unit) =
        addObserver(SelectorChangeObserver<VS, T?>(selector) { _, _, curr -> observer(curr) })

    // Only notifies when the selected current value is not null
    @JvmName("watchNonNull")
    fun <T> watchNonNull(selector: (VS) -> T?, observer: (VS, T?, T) -> Unit) =
        watch(selector) { state, prev, curr -> curr?.let { observer(state, prev, it) } }

    /**
     * This and the helpers below go through watchNonNull, so a change to null is skipped, while a
     * change from null reports prev as null.
     */
    @JvmName("watchCurrent")
    fun <T> watchCurrent(selector: (VS) -> T?, observer: (VS, T) -> Unit) =
        watchNonNull(selector) { state, _, curr -> observer(state, curr) }

    @JvmName("watchChange")
    fun <T> watchChange(selector: (VS) -> T?, observer: (T?, T) -> Unit) =
            watchNonNull(selector) { _, prev, curr -> observer(prev, curr)}

    @JvmName("watchCurrentValue")
    fun <T> watchCurrentValue(selector: (VS) -> T?, observer: (T) -> Unit) =
        watchNonNull(selector) { _, _, curr -> observer(curr)}
}

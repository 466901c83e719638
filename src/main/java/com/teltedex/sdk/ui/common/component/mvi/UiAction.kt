/*
 * Sealed set of view actions. Its only subtype carries an address type.
 */
package com.teltedex.sdk.ui.common.component.mvi

sealed class UiAction {
    data class SetAddressType(val type: Int): UiAction()
}

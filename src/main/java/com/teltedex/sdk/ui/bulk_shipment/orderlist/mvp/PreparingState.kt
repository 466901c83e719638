/*
 * Immutable UI state for the preparing order list. Every field defaults to false, zero or null, so
 * PreparingState() is an empty, invisible state.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp

import com.teltedex.sdk.ui.common.component.state.UiState
import java.util.Date

data class PreparingState(
    val isVisible: Boolean = false,
    val sheetName: String? =null,
    val warehouseName: String? = null,
    val orderCount: Int = 0,
    val parcelCount: Int = 0,
    val departureTime: Date? = null
) : UiState

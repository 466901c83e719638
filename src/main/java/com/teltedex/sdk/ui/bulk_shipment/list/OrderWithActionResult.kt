/*
 * Pairs an order's task pair with whether its address is shown.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

data class OrderWithActionResult(val order: TaskPair, val isAddressVisible: Boolean = false)

/*
 * A completed order paired with a flag marking it as new.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

data class CompletedOrder (val order: TaskPair, val isNew: Boolean)

/*
 * Pairs an in-progress task with its index and a new flag.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

data class InprogressOrder constructor(val index: Int, val order: TaskPair, val isNew: Boolean)

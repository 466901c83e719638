/*
 * Turns the cached run-sheet list into a SetRunSheets action, passing the event's
 * selectedRunSheetId so the cached load can choose which sheet is selected.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.RunSheetList

import io.reactivex.functions.Function

internal class RunSheetActionMapper(
    private val event: OrderListEvent.LoadFromCache
) : Function<RunSheetList, OrderListAction.SetRunSheets> {

    override fun apply(t: RunSheetList) = toRunSheetAction(t)

    private fun toRunSheetAction(list: RunSheetList) =
        OrderListAction.SetRunSheets(list.runSheets, event.selectedRunSheetId)

}

/*
 * Reads the cached run-sheet list from the session; loadRunSheetsCached calls it on the database
 * looper.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.RunSheetList
import com.teltedex.sdk.ui.common.AppSession

import java.util.concurrent.Callable

internal object RunSheetSupplier : Callable<RunSheetList> {

    override fun call() = fetchRunSheetList()

    private fun fetchRunSheetList(): RunSheetList? = AppSession.runSheetCacheData

}

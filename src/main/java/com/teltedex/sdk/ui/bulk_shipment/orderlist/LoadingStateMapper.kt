/*
 * Maps a successful run-sheet fetch to the end of its loading indicator. A visible refresh yields
 * SetLoading(false) and a silent one yields nothing; the fetched list itself is not read.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.Signal

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class LoadingStateMapper(
    private val event: OrderListEvent.Refresh
) : Function<List<RunSheet>, Observable<Signal>> {

    override fun apply(runSheets: List<RunSheet>) = toLoadingState(runSheets)

    private fun toLoadingState(runSheets: List<RunSheet>): Observable<Signal> =
        if (!event.silent) {
            Observable.just<Signal>(OrderListAction.SetLoading(false))
        } else {
            Observable.empty<Signal>()
        }

}

/*
 * Converts a failed run-sheet refresh into signals for the order list. A visible refresh always
 * ends its loading indicator and reports the error under the refresh tag. A silent refresh reports
 * only a concurrent-login failure and prints any other error.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.VroongTmsError.ErrorType
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ListErrorMapper(
    private val event: OrderListEvent.Refresh
) : Function<Throwable, ObservableSource<out Signal>> {

    override fun apply(throwable: Throwable) = toListErrorActions(throwable)

    private fun toListErrorActions(throwable: Throwable): ObservableSource<out Signal> {
        val list = mutableListOf<Signal>()
        if (!event.silent) {
            list.add(OrderListAction.SetLoading(false))
        }
        // Silent refreshes only surface a concurrent login error; others are just logged
        if (!event.silent || (throwable is VroongTmsException &&
                    throwable.error.type == ErrorType.CONCURRENT_LOGIN)
        ) {
            list.add(StateError(throwable, OrderListContract.refreshTag))
        } else {
            throwable.printStackTrace()
        }
        // With a silent refresh and any error other than concurrent login, the list is empty, so
        // the stream completes without emitting.
        return if (list.isEmpty()) Observable.empty<Signal>() else Observable.fromIterable(list)
    }


}

/*
 * Builds the signals that end a successful cancel or complete request. The submitting dialog is
 * always hidden first. When the filter allowed an SMS suggestion, a navigation to it follows,
 * carrying the task id and the client's phone.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.UiEvent

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class SmsSuggestionMapper(
    private val task: TaskPair
) : Function<Boolean, Observable<Signal>> {

    override fun apply(suggestSms: Boolean) = toSmsSuggestionActions(suggestSms)

    private fun toSmsSuggestionActions(suggestSms: Boolean): Observable<Signal> = mutableListOf<Signal>().also { result ->
        result.add(UiEvent.SetSubmitting.HIDDEN)
        if (suggestSms) {
            result.add(OrderListAction.NavigateSmsSuggestion(
                task.deliveryTask.taskId,
                task.deliveryTask.client.phone
            ))
        }
    }.let { Observable.fromIterable(it) }

}

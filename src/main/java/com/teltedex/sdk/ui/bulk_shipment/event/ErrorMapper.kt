/*
 * Recovers a failed completion request with two signals, in order: hide the submitting indicator,
 * then a StateError tagged ShipmentTags.TAG. The stream then ends normally instead of erroring.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.UiEvent
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object ErrorMapper : Function<Throwable, Observable<Signal>> {

    override fun apply(error: Throwable): Observable<Signal> = Observable.just(
        UiEvent.SetSubmitting.HIDDEN,
        StateError(error, tag = ShipmentTags.TAG)
    )
}

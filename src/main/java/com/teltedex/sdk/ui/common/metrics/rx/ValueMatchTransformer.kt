/*
 * Supplies transformers that hold each upstream value back on a separate event stream, for both
 * Observable and Single chains.
 */
package com.teltedex.sdk.ui.common.metrics.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource

// Holds each upstream value back until the event source emits the expected value.
class ValueMatchTransformer<T, R> private constructor(
    private val source: Observable<R>,
    private val expectedValue: R
) : BaseTransformer<T, T>() {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // Every upstream value opens its own subscription to source, and the first event equal to
        // expectedValue releases it, e.g. with expected "READY" the value 5 is emitted on the
        // first "READY" and take(1) drops that subscription.
        return upstream.flatMap({ value ->
            source
                    .filter({ expectedValue == it })
                    .take(1)
                    .map({ value })
        })
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        // If source completes without a matching event, firstOrError fails the Single with
        // NoSuchElementException.
        return upstream.flatMap({ value ->
            source
                    .filter({ expectedValue == it })
                    .take(1)
                    .map({ value }).firstOrError()
        })
    }

    companion object {
        @JvmStatic
        fun <T, R> create(eventOb: Observable<R>, value: R): ValueMatchTransformer<T, R> {
            return ValueMatchTransformer(eventOb, value)
        }
    }
}

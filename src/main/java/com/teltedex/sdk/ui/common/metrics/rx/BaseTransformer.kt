/*
 * Lets one class act as both an Observable and a Single transformer; both apply methods throw
 * UnsupportedOperationException, so a subclass must override each shape it is used with.
 */
package com.teltedex.sdk.ui.common.metrics.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

open class BaseTransformer<T, R> : ObservableTransformer<T, R>, SingleTransformer<T, R> {
    override fun apply(upstream: Observable<T>): ObservableSource<R> {
        throw UnsupportedOperationException("Not implemented")
    }

    override fun apply(upstream: Single<T>): SingleSource<R> {
        throw UnsupportedOperationException("Not implemented")
    }
}

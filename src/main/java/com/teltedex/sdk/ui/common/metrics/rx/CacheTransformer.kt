/*
 * Supplies a reusable transformer that subscribes upstream until a value is cached and afterwards
 * replays that value without subscribing again. Through defer, the cache check runs at
 * subscription time, and the Observable and Single paths of an instance share one cachedValue.
 */
package com.teltedex.sdk.ui.common.metrics.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Predicate
import java.util.concurrent.Callable

// Keeps the value accepted by the predicate and serves it to later subscribers instead of the upstream.
class CacheTransformer<T> private constructor(private val predicate: Predicate<T>) : BaseTransformer<T, T>() {
    /**
     * Null means nothing is cached yet, so a null emission can never be stored.
     */
    private var cachedValue: T? = null

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return Observable.defer(Callable<ObservableSource<T>> {
            if (cachedValue != null) {
                return@Callable Observable.just(cachedValue)
            }

            // Each accepted emission overwrites the previous one, so later subscribers get only
            // the most recent accepted value.
            upstream.doOnNext({
                if (predicate.test(it)) {
                    cachedValue = it
                }
            })
        })
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return Single.defer(Callable<SingleSource<T>> {
            if (cachedValue != null) {
                return@Callable Single.just(cachedValue)
            }

            upstream.doOnSuccess({
                if (predicate.test(it)) {
                    cachedValue = it
                }
            })
        })
    }

    companion object {
        @JvmStatic
        fun <T> create(): CacheTransformer<T> {
            // Accepts every value, so the first success or emission is kept; the unchecked cast
            // holds because the predicate never reads its argument.
            return CacheTransformer(AlwaysTrue as Predicate<T>)
        }

        private object AlwaysTrue : Predicate<Any> {
            override fun test(t: Any): Boolean {
                return true
            }
        }
    }
}

/*
 * Wraps an ApiCall as an Rx Single or Completable that reads its result on the io scheduler and
 * delivers it on the main thread.
 */
package com.teltedex.sdk.ui.common.metrics

import com.teltedex.sdk.core.ApiCall
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RequestRxAdapter {

  @JvmStatic
  fun <T> toSingle(request: ApiCall<T>): Single<T> {
    // Disposing before the call finishes cancels it; the cancel is skipped once the call is done
    // or already cancelled.
    return Single.fromCallable { request.result }
        .doOnDispose { if (request.isDone.not() && request.isCancelled.not()) request.cancel() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
  }

  @JvmStatic
  fun <T> toCompletable(request: ApiCall<T>): Completable {
    // The result is read only to run the call, and its value is dropped.
    return Completable.fromAction { request.result }
        .doOnDispose { if (request.isDone.not() && request.isCancelled.not()) request.cancel() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
  }
}

/*
 * Adapts an ApiCall of one type to a task of another by applying a Mapper to the source's result.
 * The synchronous path maps getResult's value directly. The asynchronous path enqueues the source
 * and posts both outcomes to the caller's looper, mapping on that thread. Cancellation and every
 * status query go to the source.
 */
package com.teltedex.sdk.core.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.BaseTask;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsException;

public class MappedCall<T, K> extends BaseTask<K> {
  public interface Mapper<T, K> {
    K apply(T input);
  }

  final Mapper<T, K> mapper;

  private final ApiCall<T> source;

  public MappedCall(ApiCall<T> source, Mapper<T, K> mapper) {
    this.source = source;
    this.mapper = mapper;
  }

  @Override protected K computeResult() {
    return mapper.apply(source.getResult());
  }

  @Override protected void execute(final ResultListener<K> listener, final Looper looper) {
    source.enqueue(new ResultListener<T>() {
      @Override public void onSuccess(final T result) {
        new Handler(looper).post(new Runnable() {
          @Override
          public void run() {
            // mapper.apply runs inside the posted Runnable, so it runs on the looper's thread, and
            // an exception thrown by it is not passed to onError.
            listener.onSuccess(mapper.apply(result));
          }
        });
      }

      @Override public void onError(final VroongTmsException error) {
        new Handler(looper).post(new Runnable() {
          @Override
          public void run() {
            listener.onError(error);
          }
        });
      }
    });
  }

  @Override public boolean isCancelled() {
    return source.isCancelled();
  }

  @Override public void cancel() {
    source.cancel();
  }

  @Override public boolean isExecuted() {
    return source.isExecuted();
  }

  @Override public boolean isDone() {
    return source.isDone();
  }
}

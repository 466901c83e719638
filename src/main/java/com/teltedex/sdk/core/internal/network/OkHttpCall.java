/*
 * Runs one OkHttp call either synchronously, returning the parsed result or throwing, or
 * asynchronously, posting the outcome to a listener on a given looper. Both paths parse with the
 * supplied ResponseParser and turn any throwable into a VroongTmsException through
 * StringUtils.wrapError, with a NETWORK UNKNOWN_ERROR as the fallback. The done flag and cancel
 * work together so that a cancelled call reports nothing to its listener.
 */
package com.teltedex.sdk.core.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.BaseTask;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * ApiCall over an OkHttp Call. The done flag, which isDone returns, marks that an outcome was
 * produced or the call was cancelled. Callbacks arriving after it is set are dropped.
 */
final class OkHttpCall<T> extends BaseTask<T> {

  private final Call call;
  private final ApiCall.ResponseParser<T> parser;

  private volatile boolean done;

  public OkHttpCall(Call call, ApiCall.ResponseParser<T> parser) {
    this.call = call;
    this.parser = parser;
  }

  @Override protected T computeResult() {
    try {
      return parser.parse(call.execute());
    } catch (Throwable t) {
      throw StringUtils.wrapError(t, new VroongTmsException(
          VroongTmsError.ErrorCategory.NETWORK,
          VroongTmsError.ErrorType.UNKNOWN_ERROR,
          "Unknown error",
          null,
          t
      ));
    } finally {
      // Set in finally, so a synchronous call counts as done whether it returned or threw.
      done = true;
    }
  }

  @Override protected void execute(final ResultListener<T> listener, final Looper looper) {
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
        // If cancel() has already set done, the failure that OkHttp reports for the cancelled call
        // is dropped here.
        if (!isDone()) {
          VroongTmsException apiException = StringUtils.wrapError(e, new VroongTmsException(
              VroongTmsError.ErrorCategory.NETWORK,
              VroongTmsError.ErrorType.UNKNOWN_ERROR,
              "Unknown error",
              null,
              e
          ));
          // Errors wrapped as REQUEST_CANCELLED are not delivered, so the listener hears nothing,
          // but done is still set.
          if (apiException.getError().getType() != VroongTmsError.ErrorType.REQUEST_CANCELLED) {
            deliverError(looper, listener, apiException);
          }
          done = true;
        }
      }
      @Override public void onResponse(Call call, Response response) {
        if (!isDone()) {
          try {
            // Parsing runs on OkHttp's callback thread; only the delivery of the result or error
            // moves to the looper.
            deliverResult(looper, listener, parser.parse(response));
          } catch (Throwable t) {
            VroongTmsException apiException = StringUtils.wrapError(t, new VroongTmsException(
                VroongTmsError.ErrorCategory.NETWORK,
                VroongTmsError.ErrorType.UNKNOWN_ERROR,
                "Unknown error",
                null,
                t
            ));
            if (apiException.getError().getType() != VroongTmsError.ErrorType.REQUEST_CANCELLED) {
              deliverError(looper, listener, apiException);
            }
          } finally {
            done = true;
          }
        }
      }
    });
  }

  @Override public boolean isCancelled() {
    // Reflects the OkHttp call's own cancel state, which is separate from done.
    return call.isCanceled();
  }

  @Override public void cancel() {
    // Only a cancel made before completion cancels the OkHttp call, and marking done turns later
    // callbacks into no-ops.
    if (!isDone()) {
      call.cancel();
      done = true;
    }
  }

  @Override public boolean isExecuted() {
    return call.isExecuted();
  }

  @Override public boolean isDone() {
    return done;
  }

  private void deliverError(Looper looper, ResultListener<T> listener, VroongTmsException error) {
    new Handler(looper).post(ErrorPost.create(listener, error));
  }

  private void deliverResult(Looper looper, ResultListener<T> listener, T result) {
    new Handler(looper).post(ResultPost.create(listener, result));
  }
}

/*
 * Runnable that passes a stored value to a listener's onSuccess when run; OkHttpCall posts one to
 * a Handler so the callback runs on the chosen looper's thread.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ResultListener;

final class ResultPost implements Runnable {
  private final ResultListener listener;
  private final Object value;

  private ResultPost(ResultListener listener, Object value) {
    this.listener = listener;
    this.value = value;
  }

  public static Runnable create(ResultListener listener, Object value) {
    return new ResultPost(listener, value);
  }

  @Override public void run() {
    listener.onSuccess(value);
  }
}

/*
 * Runnable that hands a stored exception to a listener's onError when run; OkHttpCall posts one to
 * a Handler so the callback runs on the chosen looper's thread.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsException;

final class ErrorPost implements Runnable {
  private final ResultListener listener;
  private final VroongTmsException error;

  private ErrorPost(ResultListener listener, VroongTmsException error) {
    this.listener = listener;
    this.error = error;
  }

  public static Runnable create(ResultListener listener, VroongTmsException error) {
    return new ErrorPost(listener, error);
  }

  @Override public void run() {
    listener.onError(error);
  }
}

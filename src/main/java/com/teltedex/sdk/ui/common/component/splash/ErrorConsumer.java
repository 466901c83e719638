/*
 * Final error callback of the splash load chain in SplashPresenterImpl.startLoading. Any error
 * that ErrorRecovery does not turn into a step is cast to Throwable and passed to the exception
 * handler.
 */
package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;

final class ErrorConsumer implements io.reactivex.functions.Consumer {
  private final CommonExceptionHandler uiDelegate;

  private ErrorConsumer(CommonExceptionHandler uiDelegate) {
    this.uiDelegate = uiDelegate;
  }

  static io.reactivex.functions.Consumer create(CommonExceptionHandler uiDelegate) {
    return new ErrorConsumer(uiDelegate);
  }

  @Override
  public void accept(Object o) {
    Throwable throwable = (Throwable) o;
    uiDelegate.handle(throwable);
  }
}

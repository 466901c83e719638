/*
 * Network error callback that the splash activity registers on the exception handler's network
 * handler. It shows the retry/exit dialog and returns the activity's result; the second argument
 * is ignored.
 */
package com.teltedex.sdk.ui.common.component.splash;

final class NetworkErrorHandler implements kotlin.jvm.functions.Function2 {
  private final VroongTmsSplashActivity activity;

  private NetworkErrorHandler(VroongTmsSplashActivity activity) {
    this.activity = activity;
  }

  static kotlin.jvm.functions.Function2 create(VroongTmsSplashActivity activity) {
    return new NetworkErrorHandler(activity);
  }

  @Override public Object invoke(Object p1, Object p2) {
    Throwable throwable = (Throwable) p1;
    return activity.showNetworkError(throwable);
  }
}

/*
 * Fallback error callback that the splash activity registers on its exception handler. It shows
 * the exit-only error dialog for the throwable and returns the activity's result; the second
 * argument is ignored.
 */
package com.teltedex.sdk.ui.common.component.splash;

final class UndefinedErrorHandler implements kotlin.jvm.functions.Function2 {
  private final VroongTmsSplashActivity activity;

  private UndefinedErrorHandler(VroongTmsSplashActivity activity) {
    this.activity = activity;
  }

  static kotlin.jvm.functions.Function2 create(VroongTmsSplashActivity activity) {
    return new UndefinedErrorHandler(activity);
  }

  @Override
  public Object invoke(Object p1, Object p2) {
    Throwable throwable = (Throwable) p1;
    return activity.showUndefinedError(throwable);
  }
}

package com.teltedex.sdk.ui.common.component.splash;

final class UndefinedErrorHandler implements kotlin.c.a.c {
  private final VroongTmsSplashActivity activity;

  private UndefinedErrorHandler(VroongTmsSplashActivity activity) {
    this.activity = activity;
  }

  static kotlin.c.a.c create(VroongTmsSplashActivity activity) {
    return new UndefinedErrorHandler(activity);
  }

  @Override
  public Object a(Object p1, Object p2) {
    // The second argument is ignored; showUndefinedError always returns true.
    Throwable throwable = (Throwable) p1;
    return activity.showUndefinedError(throwable);
  }
}

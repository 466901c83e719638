package com.teltedex.sdk.ui.common.component.splash;

final class NetworkErrorHandler implements kotlin.c.a.c {
  private final VroongTmsSplashActivity activity;

  private NetworkErrorHandler(VroongTmsSplashActivity activity) {
    this.activity = activity;
  }

  static kotlin.c.a.c create(VroongTmsSplashActivity activity) {
    return new NetworkErrorHandler(activity);
  }

  @Override public Object a(Object p1, Object p2) {
    Throwable throwable = (Throwable) p1;
    // The second argument is ignored; showNetworkError always returns true.
    return activity.showNetworkError(throwable);
  }
}

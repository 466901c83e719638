package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.ui.common.AppSession;

final class AuthCheckAction implements io.reactivex.functions.Consumer {

  private static final AuthCheckAction INSTANCE = new AuthCheckAction();

  private AuthCheckAction() { }

  static io.reactivex.functions.Consumer getInstance() {
    return INSTANCE;
  }

  @Override
  public void accept(Object o) {
    // A granted result starts the background service and a denial does nothing. A null value
    // would fail to unbox.
    boolean granted = (Boolean) o;
    if (granted) {
      AppSession.startBackgroundService();
    }
  }
}

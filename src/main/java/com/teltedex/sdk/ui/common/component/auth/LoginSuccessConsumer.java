/*
 * Receives the login stream's value, casts it to LoginResponsePayload and passes it to the view's
 * onLoginSuccess; a value of any other type throws ClassCastException here.
 */
package com.teltedex.sdk.ui.common.component.auth;

import com.teltedex.sdk.core.model.LoginResponsePayload;

final class LoginSuccessConsumer implements io.reactivex.functions.Consumer {
  private final AuthContract.View view;

  private LoginSuccessConsumer(AuthContract.View view) {
    this.view = view;
  }

  public static io.reactivex.functions.Consumer create(AuthContract.View view) {
    return new LoginSuccessConsumer(view);
  }

  @Override
  public void accept(Object result) {
    view.onLoginSuccess((LoginResponsePayload) result);
  }
}

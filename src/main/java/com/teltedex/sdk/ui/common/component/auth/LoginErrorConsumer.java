/*
 * Forwards each error from the login stream to AuthPresenter.onLoginError, casting it to the
 * Throwable that the Rx error path supplies.
 */
package com.teltedex.sdk.ui.common.component.auth;

final class LoginErrorConsumer implements io.reactivex.functions.Consumer {
  private final AuthPresenter presenter;

  private LoginErrorConsumer(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  public static io.reactivex.functions.Consumer create(AuthPresenter presenter) {
    return new LoginErrorConsumer(presenter);
  }

  @Override
  public void accept(Object error) {
    presenter.onLoginError((Throwable) error);
  }
}

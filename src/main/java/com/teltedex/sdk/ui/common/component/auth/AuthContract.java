/*
 * Declares the login screen's view and presenter contract and the error codes passed between them.
 * Each code is a distinct single bit, so several codes can be OR-ed into one int and tested with a
 * mask.
 */
package com.teltedex.sdk.ui.common.component.auth;

import com.teltedex.sdk.core.model.LoginResponsePayload;
import com.teltedex.sdk.ui.common.component.base.presenter.PresenterContract;

final class AuthContract {
  /**
   * Values span 1 to 256 and are all positive, so any nonzero flag set is greater than zero.
   */
  static final int ERR_EMAIL_EMPTY = 1;
  static final int ERR_PASSWORD_EMPTY = 1 << 1;
  static final int ERR_EMAIL_FORMAT = 1 << 2;
  static final int ERR_INVALID_ARGUMENT = 1 << 7;
  static final int ERR_INVALID_CREDENTIAL = 1 << 4;
  static final int ERR_LOGIN_BLOCKED = 1 << 5;
  static final int ERR_DEACTIVATED_USER = 1 << 6;
  static final int ERR_NETWORK_FAILURE = 1 << 3;
  static final int ERR_UNEXPECTED_BACKEND_STATE = 1 << 8;

  interface View extends PresenterContract.PresenterView {
    void showError(int errorFlags);

    void hideErrors();

    void onLoginSuccess(LoginResponsePayload payload);
  }

  interface Presenter extends PresenterContract.AttachListener {
    void login(String email, String password);
  }
}

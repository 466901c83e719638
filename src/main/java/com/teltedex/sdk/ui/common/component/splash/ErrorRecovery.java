package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.ui.common.AppSession;

/**
 * Intercept error and recover something like showing authentication page for update session.
 */
final class ErrorRecovery implements io.reactivex.functions.Function {

  private static final ErrorRecovery INSTANCE = new ErrorRecovery();

  private ErrorRecovery() { }

  static io.reactivex.functions.Function getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object o) {
    Throwable throwable = (Throwable) o;
    if (throwable instanceof VroongTmsException) {
      VroongTmsError.ErrorType type = ((VroongTmsException) throwable).getError().getType();
      // These three session errors clear the session and become AUTH_REQUIRED, so the user is
      // sent to sign in rather than shown an error dialog.
      if (type == VroongTmsError.ErrorType.SESSION_EXPIRED
          || type == VroongTmsError.ErrorType.DEACTIVATED_USER
          || type == VroongTmsError.ErrorType.CONCURRENT_LOGIN) {
        AppSession.clearSession();
        return io.reactivex.Single.just(SplashPresenterImpl.NavigationStep.AUTH_REQUIRED);
      }
    }
    // Every other error is passed on unchanged.
    return io.reactivex.Single.error(throwable);
  }
}

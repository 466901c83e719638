/*
 * Validates the entered email and password, then runs the login request as an Rx stream and turns
 * its outcome into view calls. Validation failures are OR-ed into one flag set and shown without
 * sending any request. Otherwise the request is observed on the view's main scheduler, wrapped by
 * the helper transformers, and delivered to LoginSuccessConsumer or LoginErrorConsumer. The
 * disposable field holds the running request, and login does nothing while that request is not yet
 * disposed.
 */
package com.teltedex.sdk.ui.common.component.auth;

import android.text.TextUtils;

import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.presenter.Presenter;
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;
import com.teltedex.sdk.ui.common.metrics.DisplayTexts;
import com.teltedex.sdk.ui.common.metrics.RequestRxAdapter;
import com.teltedex.sdk.ui.common.metrics.rx.ValueMatchTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

final class AuthPresenter extends Presenter<AuthContract.View> implements AuthContract.Presenter {
  private io.reactivex.disposables.Disposable disposable;

  AuthPresenter(AuthContract.View view, CommonExceptionHandler commonExceptionHandler) {
    super(view, commonExceptionHandler);
  }

  @Override
  public void login(String email, String password) {
    // A tap while a request is still running is ignored, so only one login runs at a time.
    if (disposable == null || disposable.isDisposed()) {
      view.hideErrors();

      int validationErrors = validate(email, password);

      // Flags are positive bits, so any failure makes the value above zero; for example, an empty
      // password alone gives 2.
      if (validationErrors > 0) {
        view.showError(validationErrors);
      } else {
        disposable = RequestRxAdapter.toSingle(AppSession.loginRequest(email, password))
                .toObservable()
                .observeOn(view.getMainScheduler())
                .compose(ValueMatchTransformer.create(view.getLoadingState(), true))
                .compose(LifecycleBinder.create(view))
                .compose(ProgressBinder.create(this))
                .subscribe(LoginSuccessConsumer.create(view), LoginErrorConsumer.create(this));
      }
    }
  }

  /**
   * Called through ProgressBinder. It hands the stream to view.runSafely together with the
   * localized progress title and message.
   */
  ObservableSource bindProgress(Observable upstream) {
    String title = getString(R.string.vt__auth__login_progress__title);
    String msg = getString(R.string.vt__auth__login_progress__msg);

    return view.runSafely(upstream, title, msg);
  }

  void onLoginError(Throwable error) {
    boolean handled = false;

    if (error instanceof VroongTmsException) {
      VroongTmsError ed = ((VroongTmsException) error).getError();

      // The network category is tested before the error type, so a network failure wins over any
      // type.
      if (ed.getCategory() == VroongTmsError.ErrorCategory.NETWORK) {
        view.showError(AuthContract.ERR_NETWORK_FAILURE);
        handled = true;
      } else if (ed.getType() == VroongTmsError.ErrorType.INVALID_ARGUMENT) {
        view.showError(AuthContract.ERR_INVALID_ARGUMENT);
        handled = true;
      } else if (ed.getType() == VroongTmsError.ErrorType.INVALID_CREDENTIAL) {
        view.showError(AuthContract.ERR_INVALID_CREDENTIAL);
        handled = true;
      } else if (ed.getType() == VroongTmsError.ErrorType.LOGIN_BLOCKED) {
        view.showError(AuthContract.ERR_LOGIN_BLOCKED);
        handled = true;
      } else if (ed.getType() == VroongTmsError.ErrorType.DEACTIVATED_USER) {
        view.showError(AuthContract.ERR_DEACTIVATED_USER);
        handled = true;
      }
    } else {
      // other errors are not reported on this screen
      handled = true;
    }

    // Only a VroongTmsException whose category and type match none of the branches above gets
    // here.
    if (!handled) {
      view.showError(AuthContract.ERR_UNEXPECTED_BACKEND_STATE);
    }
  }

  /**
   * The checks are independent, so several flags can be set at once.
   */
  private int validate(String email, String password) {
    int validationErrors = 0;

    if (TextUtils.isEmpty(email)) {
      validationErrors |= AuthContract.ERR_EMAIL_EMPTY;
    }
    if (TextUtils.isEmpty(password)) {
      validationErrors |= AuthContract.ERR_PASSWORD_EMPTY;
    }
    if (!DisplayTexts.isValidEmail(email)) {
      validationErrors |= AuthContract.ERR_EMAIL_FORMAT;
    }

    return validationErrors;
  }
}

package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.ui.common.AppSession;

/**
 * Check auth before all.
 */
final class AuthCheckMapper implements io.reactivex.functions.Function {

  private final SplashPresenterImpl presenter;

  private AuthCheckMapper(SplashPresenterImpl presenter) {
    this.presenter = presenter;
  }

  static io.reactivex.functions.Function create(SplashPresenterImpl presenter) {
    return new AuthCheckMapper(presenter);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object apply(Object o) {
    // Without an authenticated session, the step is AUTH_REQUIRED and no driver is fetched.
    if (!AppSession.isAuthenticated()) {
      return io.reactivex.Single.just(SplashPresenterImpl.NavigationStep.AUTH_REQUIRED);
    }
    // Makes sure the driver is working, then asks for permission, then maps the outcome to a step.
    return presenter.fetchDriver()
        .flatMap(LocationStateMapper.create(presenter))
        .map(LocationResultMapper.create(presenter));
  }
}

/*
 * Acts on each navigation step the splash chain delivers on the main scheduler.
 */
package com.teltedex.sdk.ui.common.component.splash;

final class StepConsumer implements io.reactivex.functions.Consumer {

  private final SplashPresenterImpl presenter;

  private StepConsumer(SplashPresenterImpl presenter) {
    this.presenter = presenter;
  }

  static io.reactivex.functions.Consumer create(SplashPresenterImpl presenter) {
    return new StepConsumer(presenter);
  }

  @Override
  public void accept(Object o) {
    SplashPresenterImpl.NavigationStep step = (SplashPresenterImpl.NavigationStep) o;
    // Only AUTH_REQUIRED and NEXT set navigated, which blocks later loads. The GPS and permission
    // dialog steps leave it false, so the next startLoading, for example on resuming from
    // settings, repeats the checks.
    switch (step) {
      case AUTH_REQUIRED:
        presenter.navigated = true;
        presenter.view.navigateToAuth();
        break;
      case NEXT:
        presenter.navigated = true;
        presenter.view.navigateToMain();
        break;
      case GPS_NOT_AVAILABLE:
        presenter.view.showGpsDialog();
        break;
      case PERMISSION_DENIED:
        presenter.view.showPermissionDialog();
        break;
    }
  }
}

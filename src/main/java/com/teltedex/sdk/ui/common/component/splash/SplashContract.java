/*
 * Pairs the splash view and presenter interfaces. The view navigates, shows the permission and GPS
 * dialogs and requests location permission, and the presenter starts the load.
 */
package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.ui.common.component.base.presenter.PresenterContract;

final class SplashContract {
  interface SplashView extends PresenterContract.PresenterView {
    void navigateToAuth();

    void navigateToMain();

    void showPermissionDialog();

    void showGpsDialog();

    io.reactivex.Single<Boolean> requestLocationPermission();
  }

  interface SplashPresenter extends PresenterContract.AttachListener {
    void startLoading();
  }
}

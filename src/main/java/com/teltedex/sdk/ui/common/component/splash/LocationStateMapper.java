/*
 * Runs after the driver fetch and discards the fetched driver. It returns the view's location
 * permission request instead, and LocationResultMapper reads that request's Boolean result next.
 */
package com.teltedex.sdk.ui.common.component.splash;

final class LocationStateMapper implements io.reactivex.functions.Function {

  private final SplashPresenterImpl presenter;

  private LocationStateMapper(SplashPresenterImpl presenter) {
    this.presenter = presenter;
  }

  static io.reactivex.functions.Function create(SplashPresenterImpl presenter) {
    return new LocationStateMapper(presenter);
  }

  @Override
  public Object apply(Object o) {
    return presenter.view.requestLocationPermission();
  }
}

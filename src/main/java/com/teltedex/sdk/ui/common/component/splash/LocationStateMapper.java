package com.teltedex.sdk.ui.common.component.splash;

final class LocationStateMapper implements io.reactivex.c.e {

  private final SplashPresenterImpl presenter;

  private LocationStateMapper(SplashPresenterImpl presenter) {
    this.presenter = presenter;
  }

  static io.reactivex.c.e create(SplashPresenterImpl presenter) {
    return new LocationStateMapper(presenter);
  }

  @Override
  public Object apply(Object o) {
    // The driver value is dropped; only the permission result moves on.
    return presenter.view.requestLocationPermission();
  }
}

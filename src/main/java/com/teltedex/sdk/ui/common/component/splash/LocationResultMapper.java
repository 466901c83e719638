/*
 * Turns the location permission result into the final navigation step. It is the last map after
 * AuthCheckMapper fetches the driver and LocationStateMapper requests permission.
 */
package com.teltedex.sdk.ui.common.component.splash;

final class LocationResultMapper implements io.reactivex.functions.Function {

  private final SplashPresenterImpl presenter;

  private LocationResultMapper(SplashPresenterImpl presenter) {
    this.presenter = presenter;
  }

  static io.reactivex.functions.Function create(SplashPresenterImpl presenter) {
    return new LocationResultMapper(presenter);
  }

  @Override
  public Object apply(Object o) {
    Boolean permissionGranted = (Boolean) o;
    // Granted with location on gives NEXT, granted with location off gives GPS_NOT_AVAILABLE, and
    // denied gives PERMISSION_DENIED without checking location; a null result would fail to unbox.
    if (permissionGranted && presenter.locationChecker.isLocationEnabled()) {
      return SplashPresenterImpl.NavigationStep.NEXT;
    }
    if (permissionGranted) {
      return SplashPresenterImpl.NavigationStep.GPS_NOT_AVAILABLE;
    }
    return SplashPresenterImpl.NavigationStep.PERMISSION_DENIED;
  }
}

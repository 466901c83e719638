/*
 * Adapts the splash activity to LocationChecker: the presenter asks whether device location is on,
 * and the check goes to StringUtils with the activity as its context.
 */
package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.core.StringUtils;

final class ActivityLocationChecker implements LocationChecker {
  private final VroongTmsSplashActivity activity;

  private ActivityLocationChecker(VroongTmsSplashActivity activity) {
    this.activity = activity;
  }

  static LocationChecker create(VroongTmsSplashActivity activity) {
    return new ActivityLocationChecker(activity);
  }

  @Override
  public boolean isLocationEnabled() {
    return StringUtils.isLocationEnabled(activity);
  }
}

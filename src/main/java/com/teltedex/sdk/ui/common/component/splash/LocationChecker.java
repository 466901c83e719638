/*
 * The one check the presenter uses to learn whether device location is on.
 */
package com.teltedex.sdk.ui.common.component.splash;

public interface LocationChecker {
  boolean isLocationEnabled();
}

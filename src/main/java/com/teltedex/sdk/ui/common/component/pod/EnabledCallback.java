/*
 * Declares a single callback that receives a new enabled state.
 */
package com.teltedex.sdk.ui.common.component.pod;

interface EnabledCallback {
  void onEnabledChanged(boolean enabled);
}

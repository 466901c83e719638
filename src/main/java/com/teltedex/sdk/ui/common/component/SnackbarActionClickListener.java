/*
 * Wraps a caller's click listener for a VroongSnackbar action button so that the snackbar is
 * dismissed once the caller's handler has run.
 */
package com.teltedex.sdk.ui.common.component;

import android.view.View;

final class SnackbarActionClickListener implements View.OnClickListener {
  private final VroongSnackbar snackbar;
  private final View.OnClickListener listener;

  private SnackbarActionClickListener(VroongSnackbar snackbar, View.OnClickListener listener) {
    this.snackbar = snackbar;
    this.listener = listener;
  }

  public static View.OnClickListener create(final VroongSnackbar snackbar, final View.OnClickListener listener) {
    return new SnackbarActionClickListener(snackbar, listener);
  }

  @Override
  public void onClick(View v) {
    // The caller's listener runs first; if it throws, dismiss is never reached and the snackbar
    // stays on screen.
    listener.onClick(v);
    snackbar.dismiss();
  }
}

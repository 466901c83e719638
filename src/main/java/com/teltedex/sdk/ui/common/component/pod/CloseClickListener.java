/*
 * Sends a tap on the close button to SignatureDialog.onCloseClick for the dialog given to create,
 * which dismisses it with BUTTON_NEGATIVE.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

  private final SignatureDialog dialog;

  private CloseClickListener(SignatureDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(SignatureDialog dialog) {
    return new CloseClickListener(dialog);
  }

  @Override
  public void onClick(View v) {
    SignatureDialog.onCloseClick(this.dialog, v);
  }

}

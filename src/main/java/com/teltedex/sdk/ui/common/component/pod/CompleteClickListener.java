/*
 * Sends a tap on the complete button to SignatureDialog.onCompleteClick for the dialog given to
 * create, which returns the signature only if one is stored.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class CompleteClickListener implements View.OnClickListener {

  private final SignatureDialog dialog;

  private CompleteClickListener(SignatureDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(SignatureDialog dialog) {
    return new CompleteClickListener(dialog);
  }

  @Override
  public void onClick(View v) {
    SignatureDialog.onCompleteClick(this.dialog, v);
  }

}

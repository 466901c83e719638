/*
 * Calls onSignRequested on the holder's listener only while the holder shows no signature and a
 * listener is set; taps on a filled slot or before setSignature do nothing.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class HintClickListener implements View.OnClickListener {

  private final SignatureViewHolder holder;

  private HintClickListener(SignatureViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(SignatureViewHolder holder) {
    return new HintClickListener(holder);
  }

  @Override
  public void onClick(View v) {
    if (this.holder.listener != null && this.holder.isEmpty) {
      this.holder.listener.onSignRequested();
    }
  }
}

/*
 * Forwards a tap on the camera button to the holder's ActionListener.onCameraClick, reading
 * holder.listener at click time so that a later setSignature call takes effect; a null listener
 * drops the tap.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {

  private final SignatureViewHolder holder;

  private CameraClickListener(SignatureViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(SignatureViewHolder holder) {
    return new CameraClickListener(holder);
  }

  @Override
  public void onClick(View view) {
    if (this.holder.listener != null) {
      this.holder.listener.onCameraClick();
    }
  }
}

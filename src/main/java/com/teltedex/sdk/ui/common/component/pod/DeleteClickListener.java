/*
 * Forwards a tap on the delete button to the holder's ActionListener.onDelete, looked up at click
 * time; a tap is ignored while the holder has no listener.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

  private final SignatureViewHolder holder;

  private DeleteClickListener(SignatureViewHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(SignatureViewHolder holder) {
    return new DeleteClickListener(holder);
  }

  @Override
  public void onClick(View view) {
    if (this.holder.listener != null) {
      this.holder.listener.onDelete();
    }
  }
}

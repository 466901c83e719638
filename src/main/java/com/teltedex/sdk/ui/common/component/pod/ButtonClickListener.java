/*
 * Adapts a ButtonViewHolder.ButtonListener to a View.OnClickListener, calling onCompleteClick on
 * it for each click with no null check, so create needs a non-null listener.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

  private final ButtonViewHolder.ButtonListener listener;

  private ButtonClickListener(ButtonViewHolder.ButtonListener listener) {
    this.listener = listener;
  }

  public static View.OnClickListener create(ButtonViewHolder.ButtonListener listener) {
    return new ButtonClickListener(listener);
  }

  @Override
  public void onClick(View v) {
    this.listener.onCompleteClick();
  }
}

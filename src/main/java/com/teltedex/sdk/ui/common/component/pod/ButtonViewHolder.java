/*
 * Holds the list item with a single complete button; bind sets whether it is enabled and which
 * ButtonListener its clicks reach.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltedex.sdk.ui.common.R;

final class ButtonViewHolder extends RecyclerView.ViewHolder {

  private final Button completeButton;

  public static ButtonViewHolder create(LayoutInflater inflater, ViewGroup parent) {
    View root = inflater.inflate(R.layout.vt__pod__btn_complete, parent, false);
    return new ButtonViewHolder(root);
  }

  private ButtonViewHolder(View itemView) {
    super(itemView);
    this.completeButton = itemView.findViewById(R.id.btn_complete);
  }

  /**
   * Creates a new ButtonClickListener on every bind, so a recycled holder always forwards clicks
   * to the listener passed most recently.
   */
  void bind(boolean enabled, ButtonListener listener) {
    this.completeButton.setEnabled(enabled);
    this.completeButton.setOnClickListener(ButtonClickListener.create(listener));
  }

  interface ButtonListener {
    void onCompleteClick();
  }
}

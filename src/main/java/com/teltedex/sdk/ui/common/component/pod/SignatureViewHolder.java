/*
 * Shows one signature slot in a RecyclerView, either a hint to sign (plus a camera button when the
 * device can take photos) or the signature image with a delete button. setSignature switches
 * between the two states and stores the ActionListener. The hint, camera and delete click
 * listeners read isEmpty and listener from this holder at click time, so the values set by the
 * most recent setSignature call decide what a tap does.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltedex.sdk.ui.common.R;

final class SignatureViewHolder extends RecyclerView.ViewHolder {

  private final View cameraView;
  private final View deleteView;
  private final View hintView;
  private final ImageView imageView;

  /**
   * True while no bitmap is shown; HintClickListener checks it so the hint only requests signing
   * in the empty state.
   */
  boolean isEmpty = true;
  /**
   * Null until setSignature is first called, and every click listener checks for null before use.
   */
  ActionListener listener;

  public static SignatureViewHolder create(LayoutInflater inflater, ViewGroup parent) {
    View itemView = inflater.inflate(R.layout.vt__pod__signature, parent, false);
    return new SignatureViewHolder(itemView);
  }

  private SignatureViewHolder(View itemView) {
    super(itemView);
    this.cameraView = itemView.findViewById(R.id.btn_camera);
    this.deleteView = itemView.findViewById(R.id.btn_delete);
    this.hintView = itemView.findViewById(R.id.signature_hint);
    this.imageView = itemView.findViewById(R.id.signature_pad);

    // Each listener keeps a reference to this holder rather than to a listener, so they are set
    // once here and never rebound.
    this.hintView.setOnClickListener(HintClickListener.create(this));
    this.cameraView.setOnClickListener(CameraClickListener.create(this));
    this.deleteView.setOnClickListener(DeleteClickListener.create(this));

    // The camera button is shown from the start only when an app can handle an image capture
    // intent.
    this.cameraView.setVisibility(this.canCapture() ? View.VISIBLE : View.GONE);
  }


  /**
   * A null signature restores the empty state and reruns canCapture; a bitmap hides the hint and
   * camera and shows the image and delete button. The listener is replaced in both cases,
   * including with null.
   */
  void setSignature(Bitmap signature, ActionListener listener) {
    if (signature == null) {
      this.imageView.setImageBitmap(null);
      this.imageView.setVisibility(View.GONE);
      this.hintView.setVisibility(View.VISIBLE);
      this.cameraView.setVisibility(this.canCapture() ? View.VISIBLE : View.GONE);
      this.deleteView.setVisibility(View.GONE);
      this.isEmpty = true;
    } else {
      this.imageView.setImageBitmap(signature);
      this.imageView.setVisibility(View.VISIBLE);
      this.hintView.setVisibility(View.GONE);
      this.cameraView.setVisibility(View.GONE);
      this.deleteView.setVisibility(View.VISIBLE);
      this.isEmpty = false;
    }
    this.listener = listener;
  }

  /**
   * Queries the package manager each call: true when some activity resolves
   * MediaStore.ACTION_IMAGE_CAPTURE, false when none does.
   */
  private boolean canCapture() {
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    return captureIntent.resolveActivity(this.itemView.getContext().getPackageManager()) != null;
  }

  /**
   * Receives the three taps: delete in the filled state, and camera or sign request in the empty
   * state.
   */
  interface ActionListener {
    void onDelete();
    void onCameraClick();
    void onSignRequested();
  }
}

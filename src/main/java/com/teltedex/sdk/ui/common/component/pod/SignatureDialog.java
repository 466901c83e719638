/*
 * Shows a signature pad in a dialog and returns the drawn signature as a Bitmap when the complete
 * button is pressed. The pad's listener keeps the hint, the complete button and the stored bitmap
 * in step with what is drawn. Button taps go through CompleteClickListener and CloseClickListener
 * to the static onCompleteClick and onCloseClick, which end the dialog with BUTTON_POSITIVE plus
 * the bitmap, or with BUTTON_NEGATIVE. A Builder creates instances with a resolved theme and
 * cancelable set to true.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment;
import com.teltedex.sdk.ui.common.metrics.UiHelper;

public class SignatureDialog extends BaseDialogFragment {

  public static final String SIGNATURE_EXTRA = UiHelper.withUiPackage("EXTRA_SIGNATURE");

  private Button completeButton;
  private ImageButton closeButton;
  private TextView hintView;

  private SignaturePad signaturePad;

  /**
   * The last bitmap taken from the pad in onSigned, or null if nothing has been signed yet.
   */
  Bitmap signature;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.vt__pod__signature_pad_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    this.completeButton = view.findViewById(R.id.btn_complete);
    this.closeButton = view.findViewById(R.id.btn_close);
    this.hintView = view.findViewById(R.id.signature_hint);
    this.signaturePad = view.findViewById(R.id.signature_pad);
    // The complete button has no explicit initial state here, so it starts in whatever state the
    // layout gives it until onSigned or onClear runs.
    this.signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
      @Override
      public void onStartSigning() {
        hintView.setVisibility(View.GONE);
      }

      @Override
      public void onSigned() {
        // Takes a new bitmap each time a stroke is finished, so the stored signature always
        // matches the latest drawing.
        SignatureDialog.this.signature = SignatureDialog.this.signaturePad.getSignatureBitmap();
        completeButton.setEnabled(true);
      }

      @Override
      public void onClear() {
        hintView.setVisibility(View.VISIBLE);
        // signature is not reset here, so a cleared pad still holds the previous bitmap; the
        // disabled button is what stops it being submitted.
        completeButton.setEnabled(false);
      }
    });
    this.completeButton.setOnClickListener(CompleteClickListener.create(this));
    this.closeButton.setOnClickListener(CloseClickListener.create(this));
  }

  /**
   * Ignores the tap while no bitmap exists; otherwise puts the bitmap into the result under
   * SIGNATURE_EXTRA as a Parcelable.
   */
  static void onCompleteClick(SignatureDialog dialog, View view) {
    if (dialog.signature != null) {
      Bundle result = new Bundle();
      result.putParcelable(SIGNATURE_EXTRA, dialog.signature);
      dialog.finishWithResult(DialogInterface.BUTTON_POSITIVE, result);
    }
  }

  static void onCloseClick(SignatureDialog dialog, View view) {
    dialog.dismissWithResult(DialogInterface.BUTTON_NEGATIVE);
  }

  /**
   * Same argument set as the other dialog builders: cancelable stays true, and the theme is
   * resolved once in the constructor.
   */
  @SuppressWarnings("unused")
  public static final class Builder {

    private boolean cancelable = true;
    private final int theme;

    @SuppressWarnings("WeakerAccess")
    public Builder(Context context, int theme) {
      this.theme = BaseDialogFragment.resolveTheme(context, theme);
    }

    public Builder(Context context) {
      this(context, 0);
    }

    private Bundle createArguments() {
      Bundle args = new Bundle();
      args.putBoolean(KEY_CANCELABLE, cancelable);
      args.putInt(KEY_THEME, theme);
      return args;
    }

    public SignatureDialog build() {
      SignatureDialog instance = new SignatureDialog();
      instance.setArguments(createArguments());
      return instance;
    }

    public SignatureDialog show(FragmentManager manager, String tag) {
      SignatureDialog instance = build();
      instance.show(manager, tag);
      return instance;
    }

  }

}

package com.teltedex.sdk.ui.common.component.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltedex.sdk.ui.common.ResourceIds;

/**
 * Extras from setStyleWithExtras and putExtras are merged into one bundle that is never cleared. A
 * later key overwrites an earlier one, and a null bundle is ignored.
 */
public class BaseDialogFragment extends DialogFragment {
  private int styleId;
  private Bundle extras = new Bundle();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, ResourceIds.style.VroongTmsTheme_Dialog);
    // Every onCreate resets styleId to 0. A setStyleIndex call made before onCreate is therefore
    // replaced.
    setStyleIndex(0);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();

    // getDialog() is null when this fragment was not shown as a dialog, so the hook is skipped.
    if (dialog != null) {
      onDialogShown(dialog);
    }
  }

  protected void onDialogShown(Dialog dialog) {}

  @Override
  public void onDestroyView() {
    Dialog dialog = getDialog();

    // A retained dialog must not send its dismiss message when its view is destroyed
    if (dialog != null && getRetainInstance()) {
      dialog.setDismissMessage(null);
    }
    // Runs before super, which closes and drops the dialog; after that, getDialog() no longer
    // gives it.
    super.onDestroyView();
  }

  public void setStyleIndex(int styleIndex) {
    setStyleWithExtras(styleIndex, null);
  }

  public void setStyleWithExtras(int styleIndex, Bundle extras) {
    if (extras != null) {
      this.extras.putAll(extras);
    }

    styleId = styleIndex;
  }

  public void putExtras(Bundle extras) {
    if (extras != null) {
      this.extras.putAll(extras);
    }
  }

  public Bundle getExtras() {
    // Returns the live bundle, so changes by callers show up in later reads.
    return extras;
  }

  public int getStyleId() {
    return styleId;
  }
}

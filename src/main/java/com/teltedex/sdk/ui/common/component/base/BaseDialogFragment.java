package com.teltedex.sdk.ui.common.component.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.metrics.UiHelper;

/**
 * Extras from setStyleWithExtras and putExtras are merged into one bundle that is never cleared. A
 * later key overwrites an earlier one, and a null bundle is ignored.
 */
public class BaseDialogFragment extends DialogFragment {
  public static final String KEY_THEME = UiHelper.withUiPackage("KEY_THEME");
  public static final String KEY_CANCELABLE = UiHelper.withUiPackage("KEY_CANCELABLE");
  private static final String KEY_EXTRAS = UiHelper.withUiPackage("KEY_EXTRAS");
  private static final String KEY_TITLE = UiHelper.withUiPackage("KEY_TITLE");
  private static final String KEY_MESSAGE = UiHelper.withUiPackage("KEY_MESSAGE");
  private static final String KEY_POSITIVE = UiHelper.withUiPackage("KEY_POSITIVE");
  private static final String KEY_NEGATIVE = UiHelper.withUiPackage("KEY_NEGATIVE");
  /**
   * Key of the pressed button (a DialogInterface.BUTTON_* value) in the result bundle.
   */
  public static final String KEY_WHICH = "which";

  /**
   * Receives the result of a dialog shown with a tag: the parent fragment if it implements this,
   * else the host activity.
   */
  public interface TagCallback {
    void onDialogResult(String tag, int resultCode, Bundle data);
  }

  /**
   * A theme id of 0 stands for the SDK's dialog theme.
   */
  public static int resolveTheme(Context context, int themeId) {
    return themeId != 0 ? themeId : R.style.VroongTmsTheme_Dialog;
  }

  private int styleId;
  private Bundle extras = new Bundle();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    setStyle(DialogFragment.STYLE_NO_TITLE, resolveTheme(getContext(), args != null ? args.getInt(KEY_THEME, 0) : 0));
    if (args != null) {
      setCancelable(args.getBoolean(KEY_CANCELABLE, isCancelable()));
      putExtras(args.getBundle(KEY_EXTRAS));
    }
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

  /**
   * With a title or message in the arguments (set by Builder) this is a plain alert dialog whose
   * buttons report RESULT_OK with the pressed button under KEY_WHICH.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (args == null || (!args.containsKey(KEY_TITLE) && !args.containsKey(KEY_MESSAGE))) {
      return super.onCreateDialog(savedInstanceState);
    }
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Bundle data = new Bundle();
        data.putInt(KEY_WHICH, which);
        deliverResult(Activity.RESULT_OK, data);
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme())
        .setTitle(args.getCharSequence(KEY_TITLE))
        .setMessage(args.getCharSequence(KEY_MESSAGE));
    if (args.containsKey(KEY_POSITIVE)) {
      builder.setPositiveButton(args.getCharSequence(KEY_POSITIVE), listener);
    }
    if (args.containsKey(KEY_NEGATIVE)) {
      builder.setNegativeButton(args.getCharSequence(KEY_NEGATIVE), listener);
    }
    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    deliverResult(Activity.RESULT_CANCELED, null);
  }

  public void sendResult(int resultCode) {
    sendResult(resultCode, null);
  }

  /**
   * Reports the result and closes the dialog.
   */
  public void sendResult(int resultCode, Bundle data) {
    deliverResult(resultCode, data);
    dismiss();
  }

  /**
   * The extras are sent along with data; a key in data overwrites the same key in the extras.
   */
  private void deliverResult(int resultCode, Bundle data) {
    Bundle result = new Bundle(extras);
    if (data != null) {
      result.putAll(data);
    }
    Fragment parent = getParentFragment();
    FragmentActivity activity = getActivity();
    if (parent instanceof TagCallback) {
      ((TagCallback) parent).onDialogResult(getTag(), resultCode, result);
    } else if (activity instanceof TagCallback) {
      ((TagCallback) activity).onDialogResult(getTag(), resultCode, result);
    }
  }

  /**
   * Closes the dialog, reporting RESULT_OK with the pressed button under KEY_WHICH along with data.
   */
  public void finishWithResult(int which, Bundle data) {
    Bundle result = data != null ? new Bundle(data) : new Bundle();
    result.putInt(KEY_WHICH, which);
    sendResult(Activity.RESULT_OK, result);
  }

  public void dismissWithResult(int which) {
    finishWithResult(which, null);
  }

  /**
   * Builds the plain alert form of this dialog. Cancelable unless told otherwise.
   */
  public static class Builder {
    private final Context context;
    private final Bundle args = new Bundle();

    public Builder(Context context) {
      this.context = context;
      args.putInt(KEY_THEME, resolveTheme(context, 0));
      args.putBoolean(KEY_CANCELABLE, true);
    }

    public Builder setTitle(int titleId) {
      return setTitle(context.getString(titleId));
    }

    public Builder setTitle(CharSequence title) {
      args.putCharSequence(KEY_TITLE, title);
      return this;
    }

    public Builder setMessage(int messageId) {
      return setMessage(context.getString(messageId));
    }

    public Builder setMessage(CharSequence message) {
      args.putCharSequence(KEY_MESSAGE, message);
      return this;
    }

    public Builder setPositiveButton(int textId) {
      args.putCharSequence(KEY_POSITIVE, context.getString(textId));
      return this;
    }

    public Builder setNegativeButton(int textId) {
      args.putCharSequence(KEY_NEGATIVE, context.getString(textId));
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      args.putBoolean(KEY_CANCELABLE, cancelable);
      return this;
    }

    /**
     * These come back in the result bundle.
     */
    public Builder setArguments(Bundle extras) {
      args.putBundle(KEY_EXTRAS, extras);
      return this;
    }

    public BaseDialogFragment build() {
      BaseDialogFragment fragment = new BaseDialogFragment();
      fragment.setArguments(new Bundle(args));
      return fragment;
    }

    public BaseDialogFragment show(FragmentManager fragmentManager, String tag) {
      BaseDialogFragment fragment = build();
      fragment.show(fragmentManager, tag);
      return fragment;
    }
  }
}

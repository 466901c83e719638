/*
 * Shows a dialog form that collects an alternative recipient's name, address and phone number and
 * returns them to the caller in a Bundle when the positive button is pressed. The three inputs are
 * wrapped in FieldView objects, created in onViewCreated, which handle the label, the required
 * marker and the error background. Only the name is required. Edits to it enable the positive
 * button and set the error state, and onPositiveClick checks it again before building the result.
 * The soft keyboard is raised after onResume through a posted runnable and hidden for every field
 * in onDismiss.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment;
import com.teltedex.sdk.ui.common.metrics.PhoneNumberTextWatcher;
import com.teltedex.sdk.ui.common.metrics.UiHelper;

public class AlternativeRecipientDialog extends BaseDialogFragment {

  /**
   * Keys for the three strings in the positive result Bundle, each built by
   * UiHelper.withUiPackage; callers read the result with these same keys.
   */
  public static final String NAME_EXTRA = UiHelper.withUiPackage("EXTRA_NAME");
  public static final String ADDRESS_EXTRA = UiHelper.withUiPackage("EXTRA_ADDRESS");
  public static final String PHONE_EXTRA = UiHelper.withUiPackage("EXTRA_PHONE");


  private Button positiveButton;
  private Button negativeButton;

  /**
   * Package-visible and null until onViewCreated runs, which is why onDismiss checks each one for
   * null before use.
   */
  FieldView nameField;
  FieldView addressField;
  FieldView phoneField;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.vt__pod__alternative_recipient_dialog, container, false);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Hides the keyboard for each field's window token before the base dismiss runs; a field whose
    // view was never created is skipped.
    if (this.nameField != null) hideKeyboard(this.nameField.input);
    if (this.addressField != null) hideKeyboard(this.addressField.input);
    if (this.phoneField != null) hideKeyboard(this.phoneField.input);
    super.onDismiss(dialog);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    this.positiveButton = view.findViewById(R.id.btn_positive);
    this.negativeButton = view.findViewById(R.id.btn_negative);
    // The name field is the only one created with isRequired true, so only its required marker is
    // visible; name and address move to the next field on the IME action, while phone uses a phone
    // keypad and IME_ACTION_DONE as the last field.
    this.nameField = new FieldView(
        view.findViewById(R.id.name_field),
        R.string.vt__pod__alternative_recipient_dialog__label_name,
        R.string.vt__pod__alternative_recipient_dialog__hint_name,
        true, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT
    );
    this.addressField = new FieldView(
        view.findViewById(R.id.address_field),
        R.string.vt__pod__alternative_recipient_dialog__label_address,
        R.string.vt__pod__alternative_recipient_dialog__hint_address,
        false, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT
    );
    this.phoneField = new FieldView(
        view.findViewById(R.id.phone_field),
        R.string.vt__pod__alternative_recipient_dialog__label_phone,
        R.string.vt__pod__alternative_recipient_dialog__hint_phone,
        false, InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_DONE
    );
    // name field configuration
    this.nameField.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    // Recomputes the button and error state after every edit, so deleting the last character both
    // disables the positive button and marks the field red.
    this.nameField.input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Uses isEmpty, not isBlank: a name of "  " enables the button and clears the error, but
        // onPositiveClick then ignores the click because it tests isBlank.
        positiveButton.setEnabled(!StringUtils.isEmpty(s));
        nameField.setError(StringUtils.isEmpty(s));
      }
    });
    // The focus handler is built from this dialog so it can act on this instance's fields.
    this.nameField.input.setOnFocusChangeListener(FocusChangeHandler.create(this));
    // address field configuration
    this.addressField.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
    // phone field configuration
    this.phoneField.input.addTextChangedListener(new PhoneNumberTextWatcher());
    
    // button configuration
    this.positiveButton.setEnabled(false);
    // The positive button starts disabled on the line above and stays so until the name watcher
    // sees non-empty text.
    this.positiveButton.setOnClickListener(PrimaryClickListener.create(this));
    this.negativeButton.setOnClickListener(SecondaryClickListener.create(this));

  }

  // marks the name field as erroneous when it loses focus while blank
  static void onNameFocusChanged(AlternativeRecipientDialog dialog, View view, boolean hasFocus) {
    // Only sets the error when focus leaves a blank name; it never clears it, which is left to the
    // name text watcher.
    if (!hasFocus && StringUtils.isBlank(dialog.nameField.getText())) {
      dialog.nameField.setError(true);
    }
  }

  /**
   * Does nothing while the name is blank; otherwise address and phone are passed as entered,
   * possibly empty, with the result code BUTTON_POSITIVE.
   */
  static void onPositiveClick(AlternativeRecipientDialog dialog, View view) {
    if (!StringUtils.isBlank(dialog.nameField.getText())) {
      Bundle result = new Bundle();
      result.putString(NAME_EXTRA, dialog.nameField.getText());
      result.putString(ADDRESS_EXTRA, dialog.addressField.getText());
      result.putString(PHONE_EXTRA, dialog.phoneField.getText());
      dialog.finishWithResult(DialogInterface.BUTTON_POSITIVE, result);
    }
  }

  /**
   * Closes with BUTTON_NEGATIVE and no result Bundle.
   */
  static void onNegativeClick(AlternativeRecipientDialog dialog, View view) {
    dialog.dismissWithResult(DialogInterface.BUTTON_NEGATIVE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Posting to the main looper defers the runnable until the current resume work has finished
    // instead of running it inside onResume.
    new Handler(Looper.getMainLooper()).post(DelayedRunnable.create(this));
  }

  /**
   * Focus is requested before showSoftInput because the input method is only shown for the view
   * that holds focus.
   */
  static void focusNameField(AlternativeRecipientDialog dialog) {
    dialog.nameField.input.requestFocus();
    dialog.showKeyboard(dialog.nameField.input);
  }

  private void showKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  private void hideKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
    // Flags 0 hides the keyboard whether it was shown implicitly or explicitly.
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
  }

  /**
   * Creates the dialog with its arguments; cancelable has no setter, so it is always stored as
   * true, and the theme is resolved once when the builder is created.
   */
  @SuppressWarnings("unused")
  public static final class Builder {

    private boolean cancelable = true;
    private final int theme;

    @SuppressWarnings("WeakerAccess")
    public Builder(Context context, int theme) {
      this.theme = BaseDialogFragment.resolveTheme(context, theme);
    }

    /**
     * Passes theme 0, leaving the choice to BaseDialogFragment.resolveTheme.
     */
    public Builder(Context context) {
      this(context, 0);
    }

    /**
     * Stores the flags under keys inherited from BaseDialogFragment.
     */
    private Bundle createArguments() {
      Bundle args = new Bundle();
      args.putBoolean(KEY_CANCELABLE, cancelable);
      args.putInt(KEY_THEME, theme);
      return args;
    }

    public AlternativeRecipientDialog build() {
      AlternativeRecipientDialog instance = new AlternativeRecipientDialog();
      instance.setArguments(createArguments());
      return instance;
    }

    /**
     * Builds a new instance each call and shows it under the given tag.
     */
    public AlternativeRecipientDialog show(FragmentManager manager, String tag) {
      AlternativeRecipientDialog instance = build();
      instance.show(manager, tag);
      return instance;
    }

  }

  /**
   * Holds the label, input and required marker found inside one field layout, and owns its error
   * background.
   */
  private static final class FieldView {

    private final TextView label;
    private final EditText input;
    private final View requiredLabel;

    /**
     * Tracks the current background state so the resource is only reset when the state actually
     * changes.
     */
    private boolean hasError = false;

    public FieldView(View fieldView, int labelTextResId, int hintTextResId, boolean isRequired, int inputType, int imeOptions) {
      this.label = fieldView.findViewById(R.id.label);
      this.input = fieldView.findViewById(R.id.input_field);
      this.requiredLabel = fieldView.findViewById(R.id.required_label);
      this.requiredLabel.setVisibility(isRequired ? View.VISIBLE : View.GONE);
      // The label text is loaded from the resource and upper-cased, using the default locale.
      this.label.setText(fieldView.getContext().getString(labelTextResId).toUpperCase());
      this.input.setHint(hintTextResId);
      this.input.setInputType(inputType);
      this.input.setImeOptions(imeOptions);
    }

    /**
     * setError(true) twice in a row swaps the background once; the second call is a no-op.
     */
    public void setError(boolean error) {
      if (hasError != error) {
        hasError = error;
        this.input.setBackgroundResource(error ? R.drawable.vt__pod__alternative_recipient_dialog__field__error_bg : R.drawable.vt__pod__alternative_recipient_dialog__field__normal_bg);
      }
    }

    /**
     * Returns null when the EditText has no Editable, otherwise its current text.
     */
    public String getText() {
      Editable text = this.input.getText();
      return text == null ? null : text.toString();
    }
  }

}

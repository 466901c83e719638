/*
 * Hosts the login screen: builds the two input fields, forwards login clicks to an AuthPresenter,
 * and renders the presenter's error flags and its success result. On success it stores the email
 * and returns the driver in a RESULT_OK result. When the caller supplied a follow-up intent, it
 * also launches that intent with the same result nested inside. The last successful email is kept
 * in UI preferences and filled in on the next launch.
 */
package com.teltedex.sdk.ui.common.component.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedex.sdk.core.model.LoginResponsePayload;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment;
import com.teltedex.sdk.ui.common.component.base.presenter.LifecycleAwarePresenter;
import com.teltedex.sdk.ui.common.metrics.UiHelper;
import com.teltedex.sdk.ui.common.metrics.UiPreferences;
import com.teltedex.sdk.ui.common.view.CustomPasswordTransformationMethod;

public class VroongTmsAuthActivity extends LifecycleAwarePresenter implements AuthContract.View {
  /**
   * Keys are built once through UiHelper.withUiPackage, and the extras and saved email are read
   * and written with these exact strings.
   */
  private static final String nextIntentExtra = UiHelper.withUiPackage("EXTRA_NEXT_INTENT");
  private static final String driverExtra = UiHelper.withUiPackage("EXTRA_DRIVER");
  private static final String loginResultExtra = UiHelper.withUiPackage("EXTRA_LOGIN_RESULT");
  private static final String lastLoginEmailKey = UiHelper.withUiPackage("PARAM_LAST_LOGIN_EMAIL");

  /* package */ AuthContract.Presenter presenter;

  private SharedPreferences preferences;
  private Button loginButton;
  private TextView errorMessage;

  /* package */ InputField emailInput;
  /* package */ InputField passwordInput;

  private Intent nextIntent;

  public static Intent createIntent(Context context, Intent nextIntent) {
    return createIntent(context, nextIntent, false);
  }

  /**
   * With newTask, the screen starts in a fresh task and clears the existing one, with no
   * animation. Otherwise an existing instance is reused and the activities above it are removed,
   * so that instance receives onNewIntent.
   */
  public static Intent createIntent(Context context, Intent nextIntent, boolean newTask) {
    if (newTask) {
      return new Intent(context, VroongTmsAuthActivity.class)
              .putExtra(nextIntentExtra, nextIntent)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                      Intent.FLAG_ACTIVITY_NO_ANIMATION);
    } else {
      return new Intent(context, VroongTmsAuthActivity.class)
              .putExtra(nextIntentExtra, nextIntent)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vt__auth_activity);

    preferences = UiPreferences.getPreferences(this);
    Intent intent = getIntent();
    // A missing intent or extra leaves nextIntent null, which skips the follow-up launch on
    // success.
    nextIntent = intent == null ? null : (Intent) intent.getParcelableExtra(nextIntentExtra);

    // By default result is set to CANCELED, unless login is successful.
    setResult(RESULT_CANCELED);

    // The presenter is attached before the views are built, so it exists by the time the login
    // button can be clicked.
    presenter = new AuthPresenter(this, getExceptionHandler());
    presenter.onAttach();

    initViews();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replaces the follow-up target from the reused launch; a new intent without the extra sets it
    // to null.
    nextIntent = intent.getParcelableExtra(nextIntentExtra);
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) presenter.onDetach();
    super.onDestroy();
  }

  private void initViews() {
    emailInput = new InputField(
            findViewById(R.id.email_frame),
            (EditText) findViewById(R.id.email),
            (ImageView) findViewById(R.id.email_icon),
            R.drawable.vt__ic_email_active, R.drawable.vt__ic_email_normal,
            findViewById(R.id.btn_email_delete));

    passwordInput = new InputField(
            findViewById(R.id.password_frame),
            (EditText) findViewById(R.id.password),
            (ImageView) findViewById(R.id.password_icon),
            R.drawable.vt__ic_pw_active, R.drawable.vt__ic_pw_normal,
            findViewById(R.id.btn_password_delete));
    passwordInput.editText.setTransformationMethod(
            new CustomPasswordTransformationMethod('\u25CF'));

    loginButton = (Button) findViewById(R.id.btn_login);
    errorMessage = (TextView) findViewById(R.id.auth_error_message);

    loginButton.setOnClickListener(LoginClickListener.create(this));

    // When an email is remembered, focus goes straight to the password field.
    String email = loadSavedEmail();
    if ( ! TextUtils.isEmpty(email)) {
      emailInput.editText.setText(email);
      passwordInput.editText.requestFocus();
    } else {
      emailInput.editText.requestFocus();
    }
  }

  /* package */ String readText(EditText editText) {
    // Returns null instead of an empty string when the field has no Editable; the presenter's
    // validation treats both as empty.
    Editable editable = editText.getText();
    return editable == null ? null : editable.toString();
  }

  @Override
  public void showError(int errorFlags) {
    // A value of -1 means no message; resource ids are positive, so any chosen message passes the
    // check below.
    int errorMsgRes = -1;

    // A network failure shows only a dialog and leaves the message line as it is.
    if ((errorFlags & AuthContract.ERR_NETWORK_FAILURE) > 0) {
      new BaseDialogFragment.Builder(this)
              .setCancelable(true)
              .setTitle(R.string.vt__no_internet_dialog__title)
              .setMessage(R.string.vt__no_internet_dialog__msg)
              .setPositiveButton(R.string.vt__close)
              .show(getSupportFragmentManager(), "network_failure_dialog");

    } else {
      // Only the first matching flag in this order is shown. For example, flags 3 (email empty
      // plus password empty) mark only the email field and show the email-empty text.
      if ((errorFlags & AuthContract.ERR_EMAIL_EMPTY) > 0) {
        emailInput.setError(true);
        errorMsgRes = R.string.vt__auth__error__email_empty;
      } else if ((errorFlags & AuthContract.ERR_PASSWORD_EMPTY) > 0) {
        passwordInput.setError(true);
        errorMsgRes = R.string.vt__auth__error__password_empty;
      } else if ((errorFlags & AuthContract.ERR_EMAIL_FORMAT) > 0) {
        emailInput.setError(true);
        errorMsgRes = R.string.vt__auth__error__email_format;
      } else if ((errorFlags & AuthContract.ERR_INVALID_CREDENTIAL) > 0) {
        errorMsgRes = R.string.vt__auth__error__invalid_authentication;
      } else if ((errorFlags & AuthContract.ERR_LOGIN_BLOCKED) > 0) {
        errorMsgRes = R.string.vt__auth__error__login_blocked;
      } else if ((errorFlags & AuthContract.ERR_DEACTIVATED_USER) > 0) {
        errorMsgRes = R.string.vt__auth__error__deactivated_user;
      } else if ((errorFlags & AuthContract.ERR_INVALID_ARGUMENT) > 0 ||
              (errorFlags & AuthContract.ERR_UNEXPECTED_BACKEND_STATE) > 0) {
        errorMsgRes = R.string.vt__auth__error__undefined;
      }

      // A flag set with no matching bit leaves the message line as hideErrors left it.
      if (errorMsgRes > -1) {
        errorMessage.setText(errorMsgRes);
        errorMessage.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void hideErrors() {
    // INVISIBLE keeps the message's space in the layout, so the form does not shift when errors
    // appear.
    errorMessage.setVisibility(View.INVISIBLE);
    errorMessage.setText(null);
    emailInput.setError(false);
    passwordInput.setError(false);
  }

  @Override
  public void onLoginSuccess(LoginResponsePayload payload) {
    // The saved email is the one returned for the driver, not the text that was typed.
    saveEmail(payload.getDriver().getEmail());
    dismissKeyboard();

    // A concurrent login shows the previous-device-logged-out toast before the screen closes.
    if (payload.isConcurrent()) {
      Toast toast = UiHelper.makeToast(
              this, R.string.vt__auth__prev_device_is_logged_out, Toast.LENGTH_SHORT);
      toast.show();
    }

    Intent intentForResult = new Intent();
    intentForResult.putExtra(driverExtra, payload.getDriver());

    // The result intent is also nested into the follow-up intent, so the next screen gets the
    // driver even though it is not the caller that receives setResult.
    if (nextIntent != null) {
      nextIntent.putExtra(loginResultExtra, intentForResult);
      startActivity(nextIntent);
    }

    // The result is set before finish so the caller receives RESULT_OK instead of the CANCELED
    // result set in onCreate.
    setResult(RESULT_OK, intentForResult);
    finish();
  }

  @Override
  public void onDialogResult(String tag, int resultCode, Bundle arguments) {
    // Every dialog result, including the network dialog's, still reaches the superclass.
    if ("network_failure_dialog".equals(tag)) {
      // do nothing
    }
    super.onDialogResult(tag, resultCode, arguments);
  }

  private String loadSavedEmail() {
    return preferences.getString(lastLoginEmailKey, null);
  }

  private void saveEmail(String email) {
    preferences.edit().putString(lastLoginEmailKey, email).apply();
  }

  /**
   * Sets one input row's look from three inputs: the error flag, focus, and whether the text is
   * empty. Listener callbacks update these inputs and call refresh.
   */
  static class InputField implements TextWatcher, View.OnClickListener,
          View.OnFocusChangeListener {
    private View container;
    private EditText editText;
    private ImageView iconView;
    private int activeIconRes;
    private int inactiveIconRes;
    private View clearButton;

    private boolean focused;
    private boolean hasError = false;

    /**
     * These cached drawable ids and the visibility record what was last applied, so refresh
     * touches a view only when its value changes.
     */
    private int backgroundRes;
    private int iconRes;
    private int clearVisibility;

    public InputField(View container, EditText editText, ImageView iconView, int activeIconRes,
                      int inactiveIconRes, View clearButton) {
      this.container = container;
      this.editText = editText;
      this.iconView = iconView;

      this.activeIconRes = activeIconRes;
      this.inactiveIconRes = inactiveIconRes;
      this.clearButton = clearButton;

      editText.setOnFocusChangeListener(this);
      editText.addTextChangedListener(this);
      clearButton.setOnClickListener(this);

      focused = editText.hasFocus();
      // Seeded with the normal background and the inactive icon, so the first refresh sets these
      // only when the current state differs from them.
      backgroundRes = R.drawable.vt__auth__round_input__bg__normal;
      iconRes = inactiveIconRes;
      clearVisibility = clearButton.getVisibility();

      refresh();
    }

    public EditText getEditText() {
      return editText;
    }

    /**
     * Refreshes only when the flag actually changes, since hideErrors calls this on every login
     * attempt.
     */
    public void setError(boolean hasError) {
      if (this.hasError != hasError) {
        this.hasError = hasError;
        refresh();
      }
    }

    public void refresh() {
      int bgRes;
      // Error wins over focus for the background, while the icon below follows focus alone.
      if (hasError) {
        bgRes = R.drawable.vt__auth__round_input__bg__error;
      } else if (focused) {
        bgRes = R.drawable.vt__auth__round_input__bg__focus;
      } else {
        bgRes = R.drawable.vt__auth__round_input__bg__normal;
      }

      if (backgroundRes != bgRes) {
        backgroundRes = bgRes;
        container.setBackgroundResource(bgRes);
      }

      int iconRes = focused ? activeIconRes : inactiveIconRes;

      if (this.iconRes != iconRes) {
        this.iconRes = iconRes;
        iconView.setImageResource(iconRes);
      }

      int clearVisibility = TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE;

      if (this.clearVisibility != clearVisibility) {
        this.clearVisibility = clearVisibility;
        clearButton.setVisibility(clearVisibility);
      }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      focused = hasFocus;
      refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      refresh();
    }

    @Override
    public void onClick(View v) {
      if (v == clearButton) {
        // Clearing the text fires afterTextChanged, whose refresh hides the clear button again.
        editText.setText(null);
      }
    }
  }
}

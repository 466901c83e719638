/*
 * Splash screen that stands before the main screen. On each resume it connects a GoogleApiClient
 * with the location API, and once connected, with no dialog pending, it asks the presenter to
 * load. The load ends in sign-in, the passed-in main intent, or a permission, GPS, network or
 * error dialog. Dialog answers open settings, reconnect or finish the activity. Play services
 * connection failures go through a resolution activity or an error dialog, tracked by
 * resolvingError, which the saved state keeps across recreation.
 */
package com.teltedex.sdk.ui.common.component.splash;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;
import com.teltedex.sdk.ui.common.component.base.presenter.LifecycleAwarePresenter;
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;
import com.teltedex.sdk.ui.common.metrics.DisplayTexts;
import com.teltedex.sdk.ui.common.metrics.UiHelper;

/**
 * <p>
 *   {@link VroongTmsSplashActivity} is the first activity
 *   should be displayed before actual main screen.
 * </p>
 * <p>
 *   This checks GPS enabled, location permission, valid session to continue go to next screen.
 * </p>
 *
 */
public class VroongTmsSplashActivity
    extends LifecycleAwarePresenter
    implements SplashContract.SplashView, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
  private static final String RESOLVING_ERROR = "resolving_error";
  /**
   * Request code shared by the resolution activity and the Play services error dialog;
   * onActivityResult matches it.
   */
  private static final int REQUEST_RESOLVE_ERROR = 1001;

  private RxPermissions rxPermissions;
  /**
   * Target to open once the checks pass, read from the main_intent extra in onCreate and
   * onNewIntent; both navigations fail fast when it is null.
   */
  private Intent mainIntent;
  private SplashContract.SplashPresenter presenter;
  /**
   * Built lazily by connectApiClient; volatile so the double-checked lock there publishes a fully
   * built client.
   */
  private volatile GoogleApiClient apiClient;

  /**
   * True while a resolution or the Play services error dialog is pending; connectApiClient and
   * onConnectionFailed stop early while it holds.
   */
  private boolean resolvingError = false;
  /**
   * Whether this activity's callbacks are registered on the client; onStop clears it when it
   * removes them, so each start registers them once.
   */
  private boolean connecting = false;
  /**
   * True while the permission or GPS dialog awaits an answer, so a connected client does not
   * restart loading behind it.
   */
  private boolean dialogShowing = false;

  public static Intent createIntent(Context context, Intent resultIntent) {
    Intent intent = new Intent(context, VroongTmsSplashActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a running splash instance, which gets the new main_intent
    // through onNewIntent.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("main_intent", resultIntent);

    return intent;
  }

  @Override
  protected CommonExceptionHandler createPresenter() {
    // Adds this activity's dialogs to the inherited exception handler: the fallback handler at the
    // top level and the network handler on its network handler.
    CommonExceptionHandler errorHandler = super.createPresenter();
    errorHandler.registerHandler(UndefinedErrorHandler.create(this));
    errorHandler.getNetworkHandler().registerHandler(NetworkErrorHandler.create(this));
    return errorHandler;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(0, 0);
    setContentView(R.layout.vt__splash_activity);
    rxPermissions = new RxPermissions(this);
    resolvingError = savedInstanceState != null
        && savedInstanceState.getBoolean(RESOLVING_ERROR, false);
    mainIntent = (Intent) getIntent().getParcelableExtra("main_intent");

    // Attached immediately, so all scheduled jobs are cancelled before the first load that
    // onPostResume can trigger.
    this.presenter = new SplashPresenterImpl(this, getExceptionHandler(), ActivityLocationChecker.create(this));
    this.presenter.onAttach();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mainIntent = (Intent) intent.getParcelableExtra("main_intent");
  }

  @Override
  public void navigateToAuth() {
    // Opens the auth screen with mainIntent passed on, then calls finishWhenPaused(true) like
    // navigateToMain.
    Preconditions.checkNotNull(mainIntent, "mainIntent");
    startActivity(VroongTmsAuthActivity.createIntent(this, mainIntent));
    finishWhenPaused(true);
  }

  @Override
  public void navigateToMain() {
    Preconditions.checkNotNull(mainIntent, "mainIntent");
    startActivity(mainIntent);
    finishWhenPaused(true);
  }

  @Override
  public void showPermissionDialog() {
    // Skipped when the activity is not active. Otherwise it blocks reloads until onDialogResult,
    // and because it is not cancelable only its two buttons close it.
    if (!isActive()) {
      return;
    }
    dialogShowing = true;
    new BaseDialogFragment.Builder(this)
      .setTitle(R.string.vt__permission_required_dialog__title)
      .setMessage(R.string.vt__permission_required_dialog__msg)
      .setPositiveButton(R.string.vt__permission_required_dialog__settings)
      .setNegativeButton(R.string.vt__exit)
      .setCancelable(false)
      .show(getSupportFragmentManager(), "permission_required_dialog");
  }

  @Override
  public void showGpsDialog() {
    if (!isActive()) {
      return;
    }
    dialogShowing = true;
    new BaseDialogFragment.Builder(this)
      .setTitle(R.string.vt__gps_not_enabled_dialog__title)
      .setMessage(R.string.vt__gps_not_enabled_dialog__msg)
      .setPositiveButton(R.string.vt__gps_not_enabled_dialog__settings)
      .setNegativeButton(R.string.vt__exit)
      .setCancelable(false)
      .show(getSupportFragmentManager(), "gps_not_enabled_dialog");
  }

  @Override
  public io.reactivex.Single<Boolean> requestLocationPermission() {
    // RxPermissions emits one combined flag for every permission in
    // AppSession.requiredPermissions. first(false) takes that flag, or false if none arrives, and
    // AuthCheckAction starts the background service on true.
    return rxPermissions.request(AppSession.requiredPermissions)
        .first(false)
        .doOnSuccess(AuthCheckAction.getInstance());
  }

  @Override
  public void onDialogResult(String tag, int result, Bundle bundle) {
    super.onDialogResult(tag, result, bundle);

    // Only the positive button of a dialog other than undefined_failure_dialog counts as an
    // action, and every other result finishes the activity. For example, gps_not_enabled_dialog
    // with RESULT_OK and which BUTTON_POSITIVE opens location settings.
    boolean destructiveButtonClicked =
      !tag.equals("undefined_failure_dialog")
          && result == Activity.RESULT_OK
          && bundle != null
          && bundle.getInt("which") == DialogInterface.BUTTON_POSITIVE;

    if (!destructiveButtonClicked) {
      dialogShowing = false;
      finish();
      return;
    }

    // After either settings screen, onPostResume reconnects and reloads. Retry calls
    // connectApiClient, which loads at once if the client is still connected.
    switch (tag) {
      case "permission_required_dialog":
        UiHelper.openAppSettings(this);
        break;
      case "gps_not_enabled_dialog":
        UiHelper.openLocationSettings(this);
        break;
      case "network_failure_dialog":
        connectApiClient();
        break;
      default:
        break;
    }

    dialogShowing = false;
  }

  boolean showNetworkError(Throwable throwable) {
    new BaseDialogFragment.Builder(this)
        .setCancelable(false)
        .setTitle(R.string.vt__no_internet_dialog__title)
        .setMessage(R.string.vt__no_internet_dialog__msg)
        .setPositiveButton(R.string.vt__retry)
        .setNegativeButton(R.string.vt__exit)
        .show(getSupportFragmentManager(), "network_failure_dialog");

    return true;
  }

  /**
   * A server error with its own message shows that message without a title. Otherwise DisplayTexts
   * supplies the title and text for the error type. Both kinds end with a line of the form
   * (category code:type); any other throwable uses the generic undefined-error strings.
   */
  boolean showUndefinedError(Throwable throwable) {
    String title;
    String description;

    if (throwable instanceof VroongTmsException) {
      VroongTmsException exception = (VroongTmsException) throwable;
      VroongTmsError.ErrorType code = exception.getError().getType();
      if (exception.getError().getMessage() != null) {
        title = null;
        description = exception.getError().getMessage();
      } else {
        title = DisplayTexts.errorTitle(this, code);
        description = DisplayTexts.errorMessage(this, exception.getError().getType());
      }

      description += "\n\n(" + exception.getError().getCategory().getCode() + ":" + code + ")";
    } else {
      title = getString(R.string.vt__undefined_error__title);
      description = getString(R.string.vt__undefined_error__msg);
    }
    throwable.printStackTrace();
    // The only button is exit, and onDialogResult finishes the activity for this tag whatever the
    // result.
    new BaseDialogFragment.Builder(this)
        .setCancelable(false)
        .setTitle(title)
        .setMessage(description)
        .setPositiveButton(R.string.vt__exit)
        .show(getSupportFragmentManager(), "undefined_failure_dialog");
    return true;
  }

  /**
   * Connect google play service and start loading once it is connected.
   */
  private void connectApiClient() {
    if (apiClient == null) {
      synchronized (this) {
        if (apiClient == null) {
          apiClient = new GoogleApiClient.Builder(this)
              .addApi(LocationServices.API)
              .build();
        }
      }
    }

    if (!connecting) {
      connecting = true;
      apiClient.registerConnectionCallbacks(this);
      apiClient.registerConnectionFailedListener(this);
    }

    // While resolution is pending, nothing connects or loads; onActivityResult or the error
    // dialog's dismissal clears the flag.
    if (resolvingError) {
      return;
    }

    // A disconnected client connects, and onConnected then loads. A connected client loads now
    // unless a dialog awaits an answer, and a client still connecting is left alone.
    if (!apiClient.isConnecting() && !apiClient.isConnected()) {
      apiClient.connect();
    } else if (apiClient.isConnected() && !dialogShowing) {
      presenter.startLoading();
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    connectApiClient();
  }

  @Override
  protected void onStop() {
    // Removes the callbacks before disconnecting so a stopped activity gets no connection events.
    // Resetting connecting lets the next start register them again.
    if (apiClient != null) {
      connecting = false;
      apiClient.unregisterConnectionCallbacks(this);
      apiClient.unregisterConnectionFailedListener(this);
      apiClient.disconnect();
    }

    super.onStop();
  }

  @Override
  protected void onDestroy() {
    if (this.presenter != null) {
      this.presenter.onDetach();
    }

    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean(RESOLVING_ERROR, resolvingError);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the resolution result is handled. Success reconnects unless the client is already
    // connecting or connected; failure just clears the flag, so the next resume tries again.
    if (requestCode == REQUEST_RESOLVE_ERROR) {
      resolvingError = false;
      if (resultCode == RESULT_OK && apiClient != null) {
        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
          apiClient.connect();
        }
      }
    }
  }

  /**
   * Google play service connected.
   */
  @Override
  public void onConnected(Bundle connectionHint) {
    Log.d("VroongTmsSplash", "Google play service connected.");
    // startLoading itself ignores repeat calls after navigation or while a load runs.
    presenter.startLoading();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.d("VroongTmsSplash", "Google play service connection suspended:" + cause);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    if (resolvingError) {
      return;
    }

    // A resolvable failure starts the resolution activity; if its intent cannot be sent, the flag
    // is reset and a connect is retried. Otherwise the Play services error dialog is shown, and
    // the flag stays set until that dialog is dismissed.
    if (connectionResult.hasResolution()) {
      try {
        resolvingError = true;
        connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
      } catch (IntentSender.SendIntentException e) {
        resolvingError = false;
        apiClient.connect();
      }
    } else {
      showErrorDialog(connectionResult.getErrorCode());
      resolvingError = true;
    }
  }

  /* Creates a dialog for an error message */
  private void showErrorDialog(int errorCode) {
    // Create a fragment for the error dialog
    ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
    // Pass the error that should be displayed
    Bundle args = new Bundle();
    // The code travels in the fragment arguments, so the dialog can be rebuilt after recreation.
    args.putInt("dialog_error", errorCode);
    dialogFragment.setArguments(args);
    dialogFragment.show(getFragmentManager(), "errordialog");
  }

  /* Called from ErrorDialogFragment when the dialog is dismissed. */
  public void clearResolvingError() {
    resolvingError = false;
  }

  /* A fragment to display an error dialog */
  public static class ErrorDialogFragment extends DialogFragment {
    public ErrorDialogFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Back presses and outside touches cannot close either the fragment or its dialog.
      setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Get the error code and retrieve the appropriate dialog
      int errorCode = this.getArguments().getInt("dialog_error");
      // Play services builds the dialog for the code, and its resolution result returns with
      // REQUEST_RESOLVE_ERROR.
      Dialog gpsErrorDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
      gpsErrorDialog.setCancelable(false);
      return gpsErrorDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      Activity activity = getActivity();
      // The cast assumes the host is the splash activity; a finishing host is skipped.
      if (activity != null && !activity.isFinishing()) {
        ((VroongTmsSplashActivity) activity).clearResolvingError();
      }
    }
  }
}

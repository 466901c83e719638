/*
 * Reads the activity's email and password fields on each login button click and passes them to its
 * presenter. readText returns null when a field has no Editable.
 */
package com.teltedex.sdk.ui.common.component.auth;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
  private final VroongTmsAuthActivity activity;

  private LoginClickListener(VroongTmsAuthActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(VroongTmsAuthActivity activity) {
    return new LoginClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    String email = activity.readText(activity.emailInput.getEditText());
    String password = activity.readText(activity.passwordInput.getEditText());

    activity.presenter.login(email, password);
  }
}

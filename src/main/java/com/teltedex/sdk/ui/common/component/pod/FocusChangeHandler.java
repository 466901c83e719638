package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

/**
 * Focus listener that passes every change, with its view and flag, straight to the owning dialog's
 * onNameFocusChanged.
 */
final class FocusChangeHandler implements View.OnFocusChangeListener {

    public static View.OnFocusChangeListener create(AlternativeRecipientDialog dialog) {
        return new FocusChangeHandler(dialog);
    }

    private final AlternativeRecipientDialog owner;

    private FocusChangeHandler(AlternativeRecipientDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AlternativeRecipientDialog.onNameFocusChanged(owner, v, hasFocus);
    }

}

package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

/**
 * Click listener that sends every click, with the clicked view, to the owning dialog's
 * onPositiveClick.
 */
final class PrimaryClickListener implements View.OnClickListener {

    public static View.OnClickListener create(AlternativeRecipientDialog dialog) {
        return new PrimaryClickListener(dialog);
    }

    private final AlternativeRecipientDialog owner;

    private PrimaryClickListener(AlternativeRecipientDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        AlternativeRecipientDialog.onPositiveClick(owner, v);
    }

}

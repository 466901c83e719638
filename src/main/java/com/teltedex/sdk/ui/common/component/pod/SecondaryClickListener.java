package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

/**
 * Click listener that sends every click, with the clicked view, to the owning dialog's
 * onNegativeClick.
 */
final class SecondaryClickListener implements View.OnClickListener {

    public static View.OnClickListener create(AlternativeRecipientDialog dialog) {
        return new SecondaryClickListener(dialog);
    }

    private final AlternativeRecipientDialog owner;

    private SecondaryClickListener(AlternativeRecipientDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        AlternativeRecipientDialog.onNegativeClick(owner, v);
    }

}

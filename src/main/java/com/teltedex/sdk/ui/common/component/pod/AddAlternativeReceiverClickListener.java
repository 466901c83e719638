/*
 * Click handler that passes a tap on the add-alternative-receiver button to the holder's current
 * DeliveredToActions listener, read at tap time.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class AddAlternativeReceiverClickListener implements View.OnClickListener {

    public static View.OnClickListener create(DeliveredToViewHolder holder) {
        return new AddAlternativeReceiverClickListener(holder);
    }

    private final DeliveredToViewHolder owner;

    private AddAlternativeReceiverClickListener(DeliveredToViewHolder holder) {
        this.owner = holder;
    }

    @Override
    public void onClick(View v) {
        // The holder's listener stays null until its first bind, so a tap before then does
        // nothing.
        if (owner.listener != null) {
            owner.listener.onAddAlternativeReceiver();
        }
    }

}

/*
 * Handles a tap on a group's more button: it reveals the sender details on the holder, then calls
 * the holder's current MoreListener only if bind has stored one.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {

    private final ParcelGroupViewHolder holder;

    private MoreClickListener(ParcelGroupViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ParcelGroupViewHolder holder) {
        return new MoreClickListener(holder);
    }

    @Override
    public void onClick(View v) {
        holder.setDetailsVisible(true);
        if (holder.listener != null) {
            holder.listener.onMore();
        }
    }
}

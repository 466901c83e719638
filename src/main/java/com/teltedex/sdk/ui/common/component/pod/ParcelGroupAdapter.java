/*
 * Backs the nested parcel list inside each ParcelGroupViewHolder: it keeps its own copy of the
 * RecipientEntry list and binds each position to a ParcelViewHolder.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.teltedex.sdk.ui.common.component.recipient.RecipientEntry;

import java.util.ArrayList;
import java.util.List;

final class ParcelGroupAdapter extends RecyclerView.Adapter<ParcelViewHolder> {

    private final List<RecipientEntry> items = new ArrayList<>();

    public ParcelGroupAdapter() {
    }

    @Override
    public ParcelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ParcelViewHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(ParcelViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the new list, then reports the overlapping range as changed and the tail as inserted
     * or removed. For example, 5 old and 3 new items give positions 0-2 changed and 2 removed at
     * 3, and 2 old and 4 new give 0-1 changed and 2 inserted at 2. Going from empty to empty sends
     * no notification.
     */
    public void setItems(List<RecipientEntry> newItems) {
        int oldSize = items.size();
        int newSize = newItems.size();
        items.clear();
        items.addAll(newItems);
        int intersectEnd = Math.min(oldSize, newSize);
        if (intersectEnd > 0) {
            notifyItemRangeChanged(0, intersectEnd);
        }
        if (newSize > oldSize) {
            notifyItemRangeInserted(intersectEnd, (newSize - oldSize));
        } else if (newSize < oldSize) {
            notifyItemRangeRemoved(intersectEnd, (oldSize - newSize));
        }
    }
}

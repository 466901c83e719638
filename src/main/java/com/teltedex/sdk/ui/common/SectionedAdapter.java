/*
 * A base RecyclerView adapter whose rows come from a SectionStore of titled sections, with
 * subclasses supplying the binding and view type for each item. A listener on the store turns each
 * store change into the matching RecyclerView notify call and then into an overridable hook.
 * Changes with a count of zero or less are dropped. Items are added to the section found by title,
 * or to one created through getSection with isExpandable false.
 */
package com.teltedex.sdk.ui.common;

import android.support.v7.widget.RecyclerView;

import com.teltedex.sdk.ui.common.section.ItemNode;
import com.teltedex.sdk.ui.common.section.Section;
import com.teltedex.sdk.ui.common.section.SectionStore;

import java.util.ArrayList;

public abstract class SectionedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Adapter positions are used directly as indexes into this store by get, size and the bind and
     * view-type lookups.
     */
    private final SectionStore<T> items = new SectionStore<>();
    private final ItemNode.ItemNodeListener<ItemNode<T>> listener =
            new ItemNode.ItemNodeListener<ItemNode<T>>() {
                @Override
                public void onChanged(ItemNode<T> i) {
                    // A whole-node change carries no range, so the entire list is invalidated.
                    notifyDataSetChanged();
                }

                @Override
                public void onRangeChanged(ItemNode<T> i, int position, int count) {
                    if (count > 0) {
                        // The subclass hook runs only after RecyclerView has been notified of the
                        // same range.
                        notifyItemRangeChanged(position, count);
                        SectionedAdapter.this.onRangeChanged(position, count);
                    }
                }

                @Override
                public void onRangeInserted(ItemNode<T> i, int position, int count) {
                    if (count > 0) {
                        notifyItemRangeInserted(position, count);
                        SectionedAdapter.this.onRangeInserted(position, count);
                    }
                }

                @Override
                public void onItemMoved(ItemNode<T> i, int fromPosition, int toPosition, int count) {
                    if (count > 0) {
                        // notifyItemMoved moves a single item, so count only decides whether the
                        // move is reported at all.
                        notifyItemMoved(fromPosition, toPosition);
                        SectionedAdapter.this.onItemMoved(fromPosition, toPosition);
                    }
                }

                @Override
                public void onRangeRemoved(com.teltedex.sdk.ui.common.section.ItemNode<T> i, int position, int count) {
                    if (count > 0) {
                        notifyItemRangeRemoved(position, count);
                        SectionedAdapter.this.onRangeRemoved(position, count);
                    }
                }
            };

    public SectionedAdapter() {
        super();
        // Registering here means every store change is reported to the adapter from construction
        // on.
        items.addListener(listener);
    }

    /**
     * Called from onBindViewHolder with the store item at the adapter position.
     */
    protected abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    /**
     * Its result becomes getItemViewType's value for the item at that position.
     */
    public abstract int getItemType(T item, int position);

    /**
     * These are no-op hooks, each called only after a matching notify whose count is above zero.
     */
    protected void onRangeChanged(int position, int count) {

    }

    protected void onRangeInserted(int position, int count) {

    }

    protected void onItemMoved(int fromPosition, int toPosition) {

    }

    protected void onRangeRemoved(int position, int count) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(String sectionTitle, T item) {
        // The lookup by title comes first, so repeated titles append to one existing section.
        Section<T> section = items.find(sectionTitle);
        if (section == null) {
            section = getSection(sectionTitle, false);
        }
        section.getItems().add(item);
    }

    public Section<T> getSection(String title, boolean isExpandable) {
        // A new empty list is built on every call and handed to getOrAdd even when the section
        // already exists.
        return items.getOrAdd(title, new ArrayList<T>(), isExpandable);
    }
}

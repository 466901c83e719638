/*
 * Base for nodes that expose items by position and pass each change to every registered listener,
 * in the order they were added. Subclasses call the protected notify methods after changing their
 * data. SectionStore is both a listener to its sections and a node with listeners of its own.
 */
package com.teltedex.sdk.ui.common.section;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat range of items that reports its changes, with positions inside its own range, to its
 * listeners.
 */
public abstract class ItemNode<T> {
    /**
     * The node comes back with each call, so one listener can serve several nodes; SectionStore
     * uses it to find the node's offset.
     */
    public interface ItemNodeListener<N> {
        void onChanged(N node);

        void onRangeChanged(N node, int position, int count);

        void onRangeInserted(N node, int position, int count);

        void onItemMoved(N node, int fromPosition, int toPosition, int count);

        void onRangeRemoved(N node, int position, int count);
    }

    private final List<ItemNodeListener<ItemNode<T>>> listeners = new ArrayList<>();

    public abstract T get(int position);

    public abstract int size();

    public void addListener(ItemNodeListener<ItemNode<T>> listener) {
        // There is no duplicate check: a listener added twice is called twice for each change.
        listeners.add(listener);
    }

    protected void notifyChanged() {
        for (ItemNodeListener<ItemNode<T>> listener : listeners) {
            listener.onChanged(this);
        }
    }

    protected void notifyRangeChanged(int position, int count) {
        for (ItemNodeListener<ItemNode<T>> listener : listeners) {
            listener.onRangeChanged(this, position, count);
        }
    }

    protected void notifyRangeInserted(int position, int count) {
        for (ItemNodeListener<ItemNode<T>> listener : listeners) {
            listener.onRangeInserted(this, position, count);
        }
    }

    protected void notifyItemMoved(int fromPosition, int toPosition, int count) {
        for (ItemNodeListener<ItemNode<T>> listener : listeners) {
            listener.onItemMoved(this, fromPosition, toPosition, count);
        }
    }

    protected void notifyRangeRemoved(int position, int count) {
        for (ItemNodeListener<ItemNode<T>> listener : listeners) {
            listener.onRangeRemoved(this, position, count);
        }
    }
}

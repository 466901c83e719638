/*
 * Joins its sections into one flat index space: get and size walk the sections in order.
 * sectionListener turns each change reported inside a section into a flat one by adding that
 * section's start. Sections are only appended, through getOrAdd, which also registers the listener
 * and reports the new section's items as one inserted range.
 */
package com.teltedex.sdk.ui.common.section;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections in order, seen as one flat range of items. Each section's change is reported to
 * the store's listeners at its flat position.
 */
public class SectionStore<T> extends ItemNode<T> {
    private final List<Section<T>> sections = new ArrayList<>();

    private final ItemNodeListener<ItemNode<T>> sectionListener = new ItemNodeListener<ItemNode<T>>() {
        @Override
        public void onChanged(ItemNode<T> node) {
            notifyChanged();
        }

        @Override
        public void onRangeChanged(ItemNode<T> node, int position, int count) {
            // startOf runs after the section has changed, which stays correct because only the
            // sections before it count toward its start.
            notifyRangeChanged(startOf(node) + position, count);
        }

        @Override
        public void onRangeInserted(ItemNode<T> node, int position, int count) {
            notifyRangeInserted(startOf(node) + position, count);
        }

        @Override
        public void onItemMoved(ItemNode<T> node, int fromPosition, int toPosition, int count) {
            int start = startOf(node);
            notifyItemMoved(start + fromPosition, start + toPosition, count);
        }

        @Override
        public void onRangeRemoved(ItemNode<T> node, int position, int count) {
            notifyRangeRemoved(startOf(node) + position, count);
        }
    };

    @Override
    public T get(int position) {
        // position drops by each skipped section's size: with sizes 2 and 3, position 3 skips the
        // first section and returns item 1 of the second.
        for (Section<T> section : sections) {
            if (position < section.size()) {
                return section.get(position);
            }
            position -= section.size();
        }
        throw new IndexOutOfBoundsException("position: " + position);
    }

    @Override
    public int size() {
        int size = 0;
        for (Section<T> section : sections) {
            size += section.size();
        }
        return size;
    }

    public Section<T> find(String title) {
        for (Section<T> section : sections) {
            if (section.getTitle().equals(title)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Returns the section with this title, or appends a new one holding items.
     */
    public Section<T> getOrAdd(String title, List<T> items, boolean expandable) {
        Section<T> section = find(title);
        // A matching title returns the existing section and ignores the items and expandable
        // passed.
        if (section == null) {
            section = new Section<>(this, title, items, expandable);
            // Read before the add, so it is the old total, where the new section begins.
            int position = size();
            sections.add(section);
            section.addListener(sectionListener);
            notifyRangeInserted(position, section.size());
        }
        return section;
    }

    /**
     * Compares by identity, so only the store's own section objects match; any other node gives
     * -1.
     */
    int startOf(ItemNode<T> node) {
        int start = 0;
        for (Section<T> section : sections) {
            if (section == node) {
                return start;
            }
            start += section.size();
        }
        return -1;
    }
}

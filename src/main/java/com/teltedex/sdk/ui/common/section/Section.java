/*
 * Holds one section's items behind a list wrapper whose mutators call the node's notify methods.
 * The store registers itself as a listener when it creates the section, so every structural change
 * reaches it. The positions reported are indexes within this section.
 */
package com.teltedex.sdk.ui.common.section;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * A titled run of items inside a SectionStore. Changes made through getItems() are reported to
 * the store, which shifts them to flat positions.
 */
public class Section<T> extends ItemNode<T> {
    private final SectionStore<T> store;
    private final String title;
    private final boolean expandable;
    private final List<T> items;

    Section(SectionStore<T> store, String title, List<T> items, boolean expandable) {
        this.store = store;
        this.title = title;
        // The given list is wrapped, not copied, so writes made straight to it are not reported.
        this.items = new ItemList(items);
        this.expandable = expandable;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The section's live list: add, addAll, set, remove and clear report their ranges.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * The flat store position of this section's first item.
     */
    public int getSectionPosition() {
        // Walks the store's sections, summing the sizes before this one; it gives -1 if the store
        // does not list this section.
        return store.startOf(this);
    }

    @Override
    public T get(int position) {
        return items.get(position);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * AbstractList builds add(e), clear and iterator removal on these overrides: add(e) becomes
     * add(size, e), and clear becomes removeRange(0, size), reported as one removal.
     */
    private final class ItemList extends AbstractList<T> {
        private final List<T> list;

        ItemList(List<T> list) {
            this.list = list;
        }

        @Override
        public T get(int index) {
            return list.get(index);
        }

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public T set(int index, T element) {
            T old = list.set(index, element);
            // set leaves modCount alone, because replacing an element is not a structural change
            // and open iterators stay valid.
            notifyRangeChanged(index, 1);
            return old;
        }

        @Override
        public void add(int index, T element) {
            list.add(index, element);
            modCount++;
            notifyRangeInserted(index, 1);
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            // The old size is the insert position: adding 3 items to a list of 2 reports 3
            // inserted at 2, and an empty collection reports a count of 0.
            int position = list.size();
            boolean changed = list.addAll(c);
            modCount++;
            notifyRangeInserted(position, c.size());
            return changed;
        }

        @Override
        public T remove(int index) {
            T old = list.remove(index);
            modCount++;
            notifyRangeRemoved(index, 1);
            return old;
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            list.subList(fromIndex, toIndex).clear();
            modCount++;
            notifyRangeRemoved(fromIndex, toIndex - fromIndex);
        }
    }
}

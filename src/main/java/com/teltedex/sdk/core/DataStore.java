package com.teltedex.sdk.core;

import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetList;
import com.teltedex.sdk.core.model.Task;

import java.util.List;
import java.util.Map;

/**
 * Run sheet store supplied to the SDK at initialization.
 */
public interface DataStore {

    /**
     * Save the given item.
     *
     * @param item
     *         the item to be saved
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList save(RunSheet item);

    /**
     * Update the store with the specified item.
     *
     * @param item
     *         the specified item
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList findByItem(RunSheet item);

    /**
     * Find the given item.
     *
     * @param itemId
     *         the id of the item
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList findById(final String itemId);

    /**
     * Find the given items.
     *
     * @param list
     *         the items
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList findAll(final List<RunSheet> list);

    /**
     * Loads the specified entries.
     *
     * @param type
     *         the key
     * @param list
     *         the entries to be loaded
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList loadWith(final String type, final List<String> list);

    /**
     * Query with the given tasks.
     *
     * @param type
     *         the key
     * @param list
     *         the tasks
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList queryWith(final String type, final List<Task> list);

    /**
     * Query with the given tasks by key.
     *
     * @param map
     *         the tasks by key
     * @return the resulting {@link RunSheetList}
     */
    RunSheetList queryBy(final Map<String, List<Task>> map);

    /**
     * Register the specified {@link RunSheetChangeListener change listener}.
     *
     * @param listener
     *         the listener to register
     */
    void addChangeListener(RunSheetChangeListener listener);

    /**
     * Unregister the specified {@link RunSheetChangeListener change listener}.
     *
     * @param listener
     *         the listener to unregister
     */
    boolean removeChangeListener(RunSheetChangeListener listener);

    /**
     * Takes no id or key, unlike the lookups above, and returns a RunSheetList like all of them.
     */
    RunSheetList getDefault();

    /**
     * Also takes no argument and returns a RunSheetList.
     */
    RunSheetList getCurrent();
}

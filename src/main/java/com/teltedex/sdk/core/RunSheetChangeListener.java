package com.teltedex.sdk.core;

import com.teltedex.sdk.core.model.RunSheetList;

/**
 * A listener to monitor {@link RunSheetList} changes.
 */
public interface RunSheetChangeListener {

    /**
     * Called with the old and the new {@link RunSheetList list} on a change.
     *
     * @param oldValue
     *         the old {@link RunSheetList list}
     * @param newValue
     *         the new {@link RunSheetList list}
     */
    void onChanged(RunSheetList oldValue, RunSheetList newValue);
}

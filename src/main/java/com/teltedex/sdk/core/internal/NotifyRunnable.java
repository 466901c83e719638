/*
 * Delivers one run-sheet change, as the old and new lists, to each listener registered on a cache;
 * the cache posts one of these to the main looper after each replacement.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.RunSheetChangeListener;
import com.teltedex.sdk.core.model.RunSheetList;

final class NotifyRunnable implements Runnable {
    private final RunSheetCache cache;
    private final RunSheetList oldRunSheet;
    private final RunSheetList newRunSheet;

    private NotifyRunnable(RunSheetCache cache, RunSheetList oldRunSheet,
            RunSheetList newRunSheet) {
        this.cache = cache;
        this.oldRunSheet = oldRunSheet;
        this.newRunSheet = newRunSheet;
    }

    public static Runnable create(RunSheetCache cache, RunSheetList oldRunSheet,
            RunSheetList newRunSheet) {
        return new NotifyRunnable(cache, oldRunSheet, newRunSheet);
    }

    @Override
    public void run() {
        // Holds the cache's listener lock for the whole loop, so an add or remove from another
        // thread waits until every listener has been called.
        synchronized (cache.listeners) {
            for (final RunSheetChangeListener l : cache.listeners) {
                l.onChanged(oldRunSheet, newRunSheet);
            }
        }
    }
}

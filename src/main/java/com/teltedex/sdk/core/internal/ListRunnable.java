/*
 * Captures the repository and a raw List by reference and, on run, passes them to the static
 * DataRepository.replaceCachedRunSheets; the constructor is private, so create is the entry point.
 */
package com.teltedex.sdk.core.internal;

import java.util.List;

/**
 * Defers one replaceCachedRunSheets(owner, items) call to the thread that runs it.
 */
final class ListRunnable implements Runnable {

    private final DataRepository owner;
    private final List items;

    private ListRunnable(DataRepository owner, List items) {
        super();
        this.owner = owner;
        this.items = items;
    }

    public static Runnable create(DataRepository owner, List items) {
        return new ListRunnable(owner, items);
    }

    @Override
    public void run() {
        DataRepository.replaceCachedRunSheets(owner, items);
    }
}

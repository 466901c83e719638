/*
 * Holds a repository, a string key and a raw List by reference, and on run forwards them to the
 * static DataRepository.updateCachedTasks; create is the only way to build one.
 */
package com.teltedex.sdk.core.internal;

import java.util.List;

/**
 * Defers one updateCachedTasks(owner, key, items) call to the thread that runs it.
 */
final class NamedListRunnable implements Runnable {

    private final List items;
    private final String key;
    private final DataRepository owner;

    private NamedListRunnable(DataRepository owner, String key, List items) {
        super();
        this.owner = owner;
        this.key = key;
        this.items = items;
    }

    public static Runnable create(DataRepository owner, String key, List items) {
        return new NamedListRunnable(owner, key, items);
    }

    @Override
    public void run() {
        DataRepository.updateCachedTasks(owner, key, items);
    }
}

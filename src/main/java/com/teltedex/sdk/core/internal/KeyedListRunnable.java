/*
 * Holds a repository, a string key and a raw List, kept by reference with no copy here, and on run
 * hands all three to the static DataRepository.updateCachedTaskIds; build one only through create.
 */
package com.teltedex.sdk.core.internal;

import java.util.List;

/**
 * Defers one updateCachedTaskIds(owner, key, items) call to the thread that runs it.
 */
final class KeyedListRunnable implements Runnable {

    private final List items;
    private final String key;
    private final DataRepository owner;

    private KeyedListRunnable(DataRepository owner, String key, List items) {
        super();
        this.owner = owner;
        this.key = key;
        this.items = items;
    }

    public static Runnable create(DataRepository owner, String key, List items) {
        return new KeyedListRunnable(owner, key, items);
    }

    @Override
    public void run() {
        DataRepository.updateCachedTaskIds(owner, key, items);
    }
}

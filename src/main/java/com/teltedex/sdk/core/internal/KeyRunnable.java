/*
 * Stores the owning repository and a string key, and on run passes both to the static
 * DataRepository.deleteCachedById; instances come only from create.
 */
package com.teltedex.sdk.core.internal;

/**
 * Defers one deleteCachedById call to the thread that runs it.
 */
final class KeyRunnable implements Runnable {

    private final String key;
    private final DataRepository owner;

    private KeyRunnable(DataRepository owner, String key) {
        super();
        this.owner = owner;
        this.key = key;
    }

    public static Runnable create(DataRepository owner, String key) {
        return new KeyRunnable(owner, key);
    }

    @Override
    public void run() {
        DataRepository.deleteCachedById(owner, key);
    }
}

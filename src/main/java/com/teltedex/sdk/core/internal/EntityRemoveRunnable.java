package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.model.RunSheet;

/**
 * Defers one deleteCachedRunSheet call for a run sheet to the thread that runs it.
 */
final class EntityRemoveRunnable implements Runnable {

    private final DataRepository owner;
    private final RunSheet entity;

    private EntityRemoveRunnable(DataRepository owner, RunSheet entity) {
        super();
        this.owner = owner;
        this.entity = entity;
    }

    public static Runnable create(DataRepository owner, RunSheet entity) {
        return new EntityRemoveRunnable(owner, entity);
    }

    @Override
    public void run() {
        DataRepository.deleteCachedRunSheet(owner, entity);
    }
}

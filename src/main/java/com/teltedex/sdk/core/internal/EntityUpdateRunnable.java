package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.model.RunSheet;

/**
 * Defers one updateCachedRunSheet call for a run sheet to the thread that runs it.
 */
final class EntityUpdateRunnable implements Runnable {

    private final DataRepository owner;
    private final RunSheet entity;

    private EntityUpdateRunnable(DataRepository owner, RunSheet entity) {
        super();
        this.owner = owner;
        this.entity = entity;
    }

    public static Runnable create(DataRepository owner, RunSheet entity) {
        return new EntityUpdateRunnable(owner, entity);
    }

    @Override
    public void run() {
        DataRepository.updateCachedRunSheet(owner, entity);
    }

}

/*
 * Keeps a repository and a raw Map by reference and, when run, gives both to the static
 * DataRepository.updateAllCachedTasks, so changes made to the map before then reach that call.
 */
package com.teltedex.sdk.core.internal;

import java.util.Map;

/**
 * Defers one updateAllCachedTasks(owner, map) call to the thread that runs it.
 */
final class MapRunnable implements Runnable {

    private final Map map;
    private final DataRepository owner;

    private MapRunnable(DataRepository owner, Map map) {
        super();
        this.owner = owner;
        this.map = map;
    }

    public static Runnable create(DataRepository owner, Map map) {
        return new MapRunnable(owner, map);
    }

    @Override
    public void run() {
        DataRepository.updateAllCachedTasks(owner, map);
    }
}

package com.teltedex.sdk.core.internal;

import java.util.Map;

/**
 * Defers one handleBroadcastData(map) call on owner to the thread that runs it.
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
        owner.handleBroadcastData(map);
    }
}

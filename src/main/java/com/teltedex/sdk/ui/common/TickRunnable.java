/*
 * A Runnable posted to the main thread on each timer tick, which calls its owner's
 * notifyVisibleItems; instances are built only through create.
 */
package com.teltedex.sdk.ui.common;

final class TickRunnable implements Runnable {

    private final VisiblePollTimer owner;

    private TickRunnable(VisiblePollTimer owner) {
        this.owner = owner;
    }

    public static Runnable create(VisiblePollTimer owner) {
        return new TickRunnable(owner);
    }

    @Override
    public void run() {
        this.owner.notifyVisibleItems();
    }

}

/*
 * Runnable holding an EventDispatcher that, when run, passes it to
 * EventDispatcher.runSecondAction. create is its only factory.
 */
package com.teltedex.sdk.core.internal;

final class OwnerSecondActionRunnable implements Runnable {
    private final EventDispatcher owner;

    private OwnerSecondActionRunnable(EventDispatcher owner) {
        this.owner = owner;
    }

    public static Runnable create(EventDispatcher owner) {
        return new OwnerSecondActionRunnable(owner);
    }

    @Override
    public void run() {
        EventDispatcher.runSecondAction(owner);
    }
}

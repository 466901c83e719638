/*
 * Runnable holding an EventDispatcher that, when run, passes it to EventDispatcher.runAction.
 * create is its only factory.
 */
package com.teltedex.sdk.core.internal;

final class OwnerActionRunnable implements Runnable {
    private final EventDispatcher owner;

    private OwnerActionRunnable(EventDispatcher owner) {
        this.owner = owner;
    }

    public static Runnable create(EventDispatcher owner) {
        return new OwnerActionRunnable(owner);
    }

    @Override
    public void run() {
        EventDispatcher.runAction(owner);
    }
}

/*
 * Runnable holding an EventDispatcher that, when run, passes it to
 * EventDispatcherCallback.runCallback. create is its only factory.
 */
package com.teltedex.sdk.core.internal;

final class OwnerCallbackRunnable implements Runnable {
    private final EventDispatcher owner;

    private OwnerCallbackRunnable(EventDispatcher owner) {
        this.owner = owner;
    }

    public static Runnable create(EventDispatcher owner) {
        return new OwnerCallbackRunnable(owner);
    }

    @Override
    public void run() {
        EventDispatcherCallback.runCallback(owner);
    }
}

/*
 * Runnable that carries one driver change, the previous and current Driver, from AuthSession's
 * DriverChangeObservable onto the main-thread Handler. When run, it hands the pair to
 * dispatchDriverChanged, which calls the registered listeners. The private constructor leaves
 * create as the only way to build one.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.model.Driver;

final class DriverChangeNotifier implements Runnable {

    private final AuthSession.DriverChangeObservable observable;
    private final Driver previous;
    private final Driver current;

    private DriverChangeNotifier(AuthSession.DriverChangeObservable observable, Driver previous, Driver current) {
        this.observable = observable;
        this.previous = previous;
        this.current = current;
    }

    public static Runnable create(AuthSession.DriverChangeObservable observable, Driver previous, Driver current) {
        return new DriverChangeNotifier(observable, previous, current);
    }

    @Override
    public void run() {
        AuthSession.DriverChangeObservable.dispatchDriverChanged(observable, previous, current);
    }
}

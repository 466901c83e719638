/*
 * Singleton observer of driver changes that starts the background service when the driver's status
 * becomes WORKING and stops it when the status stops being WORKING; a null driver counts as not
 * working.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ModelChangeListener;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.DriverStatus;

final class SessionStateListener implements ModelChangeListener {

    private static final SessionStateListener INSTANCE = new SessionStateListener();

    private SessionStateListener() {}

    public static ModelChangeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onChanged(Driver oldValue, Driver newValue) {
        boolean beforeLogin = oldValue != null && oldValue.getStatus() == DriverStatus.WORKING;
        boolean afterLogin = newValue != null && newValue.getStatus() == DriverStatus.WORKING;
        // Only a transition acts: null to WORKING starts the service, WORKING to null stops it,
        // and WORKING to WORKING does nothing.
        if (beforeLogin != afterLogin) {
            if (afterLogin) {
                VroongTmsController.startBackgroundService();
            } else {
                VroongTmsController.stopBackgroundService();
            }
        }
    }
}

// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

/** Conditions a job asks for (kept on the Job; this in-process driver runs jobs without waiting on them). */
public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 1 << 1;
    public static final int DEVICE_CHARGING = 1 << 2;
    public static final int DEVICE_IDLE = 1 << 3;
}

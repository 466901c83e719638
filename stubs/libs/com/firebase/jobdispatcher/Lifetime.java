// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;
}

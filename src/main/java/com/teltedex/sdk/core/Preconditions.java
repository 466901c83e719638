package com.teltedex.sdk.core;

import android.content.Context;

/**
 * Argument and state checks used across the SDK.
 */
public final class Preconditions {

    private static volatile Context context;

    private Preconditions() {
    }

    /**
     * Records the application context; {@link #checkInitialized()} passes from then on.
     */
    public static void init(Context context) {
        Preconditions.context = context.getApplicationContext();
    }

    /**
     * Throws an INITIALIZATION error unless {@link #init(Context)} has run.
     */
    public static void checkInitialized() {
        if (context == null) {
            throw new VroongTmsException(VroongTmsError.ErrorCategory.INITIALIZATION,
                    VroongTmsError.ErrorType.ILLEGAL_STATE, "SDK is not initialized");
        }
    }

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    /**
     * Throws an ILLEGAL_STATE error unless the state equals the expected one.
     */
    public static void checkState(Object state, Object expected, String name) {
        if (!StringUtils.equal(state, expected)) {
            throw new VroongTmsException(VroongTmsError.ErrorCategory.INTERNAL,
                    VroongTmsError.ErrorType.ILLEGAL_STATE, name + " must be " + expected + " but was " + state);
        }
    }

    public static void checkEquals(Object value, Object expected, String name) {
        checkState(value, expected, name);
    }
}

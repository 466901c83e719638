/*
 * Holds three sync flags read through getters: retry on failure and caching are on by default, and
 * debug is off.
 */
package com.teltedex.sdk.core;

public final class VroongTmsSyncOptions {
    private boolean retryOnFailure = true;
    private boolean debug = false;
    private boolean cacheEnabled = true;

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public boolean isDebug() {
        return debug;
    }
}

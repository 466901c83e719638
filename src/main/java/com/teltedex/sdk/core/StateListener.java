package com.teltedex.sdk.core;

/**
 * An observer of {@link VroongTmsSdk} changes.
 */
public interface StateListener {

    /**
     * Listeners are registered through VroongTmsSdk.addListener and removed through
     * removeListener.
     */
    void onAppForeground();

    void onAppBackground();
}

/*
 * Single-method callback, onDone, which the SDK's init passes on to the controller.
 */
package com.teltedex.sdk.core;

public interface CompletionListener {
    void onDone();
}

/*
 * Callback that receives one int through onProgress; it is registered and removed as an SDK
 * progress listener.
 */
package com.teltedex.sdk.core;

public interface IntCallback {
    void onProgress(int val);
}

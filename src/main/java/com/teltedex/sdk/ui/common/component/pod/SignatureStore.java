/*
 * Holds the current signature bitmap; null keeps submission disabled.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.graphics.Bitmap;

interface SignatureStore {

    void setSignature(Bitmap signature);

    Bitmap getSignature();
}

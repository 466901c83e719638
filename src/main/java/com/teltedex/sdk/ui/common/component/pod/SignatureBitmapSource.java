/*
 * Supplies the signature row's bitmap by reading the adapter's signature field on each call, so a
 * rebind after signatureListener changes it shows the new image.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.graphics.Bitmap;

final class SignatureBitmapSource implements PodAdapter.SignatureItem.SignatureSource {

    public static PodAdapter.SignatureItem.SignatureSource create(PodAdapter items) {
        return new SignatureBitmapSource(items);
    }

    private final PodAdapter adapter;

    private SignatureBitmapSource(PodAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap getBitmap() {
        return adapter.signature;
    }

}

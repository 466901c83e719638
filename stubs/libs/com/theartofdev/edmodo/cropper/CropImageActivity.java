// Small replacement for Android-Image-Cropper (com.theartofdev.edmodo.cropper), a library no registry serves; written from its callers.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the whole source image, scales it down to fit the requested size, writes it as JPEG to the
 * output Uri and finishes with RESULT_OK and the output Uri as the result's data; on failure it
 * finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) throw new IOException("Cannot decode " + source);
            bitmap = fit(bitmap, intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0),
                    intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}

package com.example.laporan.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Photo helpers for the report form: resizing before upload, and the JPEG as Base64 text.
 */
public class Fungsi {
    Context context;
    Activity activity;

    public Fungsi(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Scales so the longer side is maxSize, keeping the ratio; no photo (null) stays null. */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            // 2000 x 1500 to 1000 gives 1000 x 750. Math.max keeps a very thin side at 1 pixel:
            // 5000 x 2 gives 0.4, which would round to 0.
            height = Math.max(1, Math.round((float) height * maxSize / width));
            width = maxSize;
        } else {
            width = Math.max(1, Math.round((float) width * maxSize / height));
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /** The photo as JPEG in Base64 text; no photo (null) is sent as empty text. */
    public String getStringImage(Bitmap bmp) {
        if (bmp == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // DEFAULT breaks the text into lines of 76 characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}

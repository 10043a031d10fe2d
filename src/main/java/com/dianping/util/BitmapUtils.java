package com.dianping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * A tiled bitmap background can lose its repeat mode when the view is recreated; setting the
     * tile mode again on a mutated copy brings the tiling back. Other backgrounds are left alone.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) bg;
            if (bmp.getTileModeX() != null || bmp.getTileModeY() != null) {
                bmp.mutate();
                bmp.setTileModeXY(bmp.getTileModeX(), bmp.getTileModeY());
            }
        }
    }

    /**
     * Decodes the stream scaled down by the largest power of two that still keeps the image at
     * least reqWidth x reqHeight. The stream is read to its end but not closed.
     */
    public static Bitmap decodeSampledBitmapFromStream(Bitmap.Config config, InputStream is, int reqWidth, int reqHeight)
            throws IOException {
        // The stream is read into memory once, because sizing and decoding each need the bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images handed over by web pages: base64 data urls ("data:image/png;base64,....") and saving
 * to the public pictures folder.
 */
public class ImageUtils {

    /** Whether the url is a base64 image data url. */
    public static boolean hasBase64(String url) {
        return url != null && url.startsWith("data:image") && url.contains(";base64,");
    }

    /** Decodes the base64 part of a data url (after the comma); null when it is no image. */
    public static Bitmap base64ToBitmap(String base64Data) {
        return Base64Utils.getBitmapFromBase64Str(base64Data);
    }

    /**
     * Saves the image as a JPEG in the public pictures folder, named by the time. Returns the
     * file, or null when it could not be written.
     */
    public static File saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e("ImageUtils.saveImage", e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Encodes the image as base64 in the given format ("png" gives PNG, "webp" WEBP, anything
     * else JPEG) at the given quality.
     */
    public static String convertBitmap2Base64String(Bitmap bitmap, String imageFormat, int quality) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("png".equalsIgnoreCase(imageFormat)) {
            format = Bitmap.CompressFormat.PNG;
        } else if ("webp".equalsIgnoreCase(imageFormat)) {
            format = Bitmap.CompressFormat.WEBP;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encode(out.toByteArray());
    }
}

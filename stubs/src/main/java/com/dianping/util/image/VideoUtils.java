// Stand-in for the vendor image library's video helper: saves a video frame as a picture file.
package com.dianping.util.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoUtils {

    /**
     * Writes the frame as a JPEG. False for a null frame or when the file cannot be written.
     */
    public static boolean saveToFile(Bitmap frame, File file) {
        if (frame == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

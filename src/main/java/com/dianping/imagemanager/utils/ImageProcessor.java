package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * Post-processes a decoded image (rounding, blurring ...) before it is handed out. It gets an
 * ARGB_8888 copy and returns the bitmap to show.
 */
public interface ImageProcessor {

    Bitmap doPostProcess(Bitmap bitmap);

    /**
     * Part of the cache key, so results of different processors are kept apart.
     */
    String tag();
}

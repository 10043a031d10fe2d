/*
 * A mutable pair holding a cached bitmap and whether its source was animated.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.graphics.Bitmap;

public class MemoryCacheEntry {

    public Bitmap bitmap;
    public boolean isSrcAnimatedImage;
}

package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * Told by a DPImageView when its image starts loading, has loaded or has failed.
 */
public interface OnLoadChangeListener {

    void onImageLoadStart();

    void onImageLoadSuccess(Bitmap bitmap);

    void onImageLoadFailed();
}

// Stand-in for the image manager's animated image decoders (native GIF/WebP): the decoder interface.
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface AnimatedImageDecoder {

    int STATUS_OK = 0;
    int STATUS_FORMAT_ERROR = 1;
    int STATUS_OPEN_ERROR = 2;

    int getWidth();

    int getHeight();

    int getStatus();

    void advance();

    int getDelay(int n);

    int getNextDelay();

    int getFrameCount();

    int getCurrentFrameIndex();

    void resetFrameIndex();

    int getLoopCount();

    Bitmap getNextFrame();

    int read(InputStream inputStream, int contentLength);

    int read(byte[] bytes);

    void clear();

    Bitmap getFirstFrame();

    void setFirstFrameCacheKey(String key);
}

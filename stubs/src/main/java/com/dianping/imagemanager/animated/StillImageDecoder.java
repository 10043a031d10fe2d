// Stand-in for the image manager's native animated image decoders: it decodes only the first frame,
// with BitmapFactory, and shows it as a one-frame animation.
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StillImageDecoder implements AnimatedImageDecoder {

    private Bitmap frame;
    private int status = STATUS_OPEN_ERROR;

    @Override
    public int getWidth() {
        return frame != null ? frame.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return frame != null ? frame.getHeight() : 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
    }

    @Override
    public int getDelay(int n) {
        return 0;
    }

    @Override
    public int getNextDelay() {
        return 0;
    }

    @Override
    public int getFrameCount() {
        return frame != null ? 1 : 0;
    }

    @Override
    public int getCurrentFrameIndex() {
        return 0;
    }

    @Override
    public void resetFrameIndex() {
    }

    @Override
    public int getLoopCount() {
        return 1;
    }

    @Override
    public Bitmap getNextFrame() {
        return frame;
    }

    @Override
    public int read(InputStream inputStream, int contentLength) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(contentLength, 4096));
            byte[] buf = new byte[8192];
            int n;
            while ((n = inputStream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return read(out.toByteArray());
        } catch (IOException e) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
    }

    @Override
    public int read(byte[] bytes) {
        frame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        status = frame != null ? STATUS_OK : STATUS_FORMAT_ERROR;
        return status;
    }

    @Override
    public void clear() {
        frame = null;
    }

    @Override
    public Bitmap getFirstFrame() {
        return frame;
    }

    @Override
    public void setFirstFrameCacheKey(String key) {
    }
}

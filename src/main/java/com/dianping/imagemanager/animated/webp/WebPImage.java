package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.animated.AnimatedImageFrameInfo;

/**
 * An animated WebP. The platform decoder gives its first frame only, so it is read as a
 * one-frame image that fills the canvas.
 */
public class WebPImage {

    private Bitmap firstFrame;

    private WebPImage(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    /**
     * Throws IllegalArgumentException when the bytes can't be decoded.
     */
    public static WebPImage create(byte[] bytes) {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode WebP image");
        }
        return new WebPImage(bitmap);
    }

    public int getWidth() {
        return firstFrame != null ? firstFrame.getWidth() : 0;
    }

    public int getHeight() {
        return firstFrame != null ? firstFrame.getHeight() : 0;
    }

    public int getFrameCount() {
        return firstFrame != null ? 1 : 0;
    }

    public int[] getFrameDurations() {
        return new int[]{0};
    }

    public int getLoopCount() {
        return 1;
    }

    public AnimatedImageFrameInfo getFrameInfo(int frameNumber) {
        return new AnimatedImageFrameInfo(frameNumber, 0, 0, getWidth(), getHeight(),
                AnimatedImageFrameInfo.BlendOperation.NO_BLEND, AnimatedImageFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
    }

    public WebPFrame getFrame(int frameNumber) {
        return new WebPFrame(firstFrame);
    }

    public boolean doesRenderSupportScaling() {
        return true;
    }

    /**
     * Frees the decoded frame.
     */
    @Override
    public void finalize() {
        firstFrame = null;
    }
}

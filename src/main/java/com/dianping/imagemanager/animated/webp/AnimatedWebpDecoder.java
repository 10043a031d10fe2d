/*
 * Decodes an animated WebP held fully in memory and composes its frames one at a time onto a
 * reusable working bitmap. A caller loads bytes through either read method, then calls advance()
 * before each getNextFrame(); the pointer starts at -1, so the first advance lands on frame 0.
 * Each frame is drawn into processBitmap after clearing regions according to the previous frame's
 * disposal and this frame's blend rule. The pixels are then copied into a separate outputBitmap.
 * The first frame is rendered on its own path and shared through the memory cache under a key set
 * by the caller.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.animated.AnimatedImageFrameInfo;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;
import com.dianping.imagemanager.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedWebpDecoder implements AnimatedImageDecoder {

    private static final String TAG = AnimatedWebpDecoder.class.getSimpleName();
    /**
     * Paint that writes transparent pixels in SRC mode, so a rectangle drawn with it replaces the
     * pixels under it and leaves that area fully transparent.
     */
    private final Paint mTransparentFillPaint;
    private WebPImage webPImage;
    private int status;
    /**
     * Working surface that accumulates composed frames across getNextFrame calls; for non-key
     * frames, its contents carry the previous frame forward.
     */
    private Bitmap processBitmap;
    private Bitmap firstFrame;
    /**
     * Full-size scratch bitmap into which a single frame is rendered before it is drawn onto the
     * working surface at the frame's offset.
     */
    private Bitmap tempFrameBitmap;
    /**
     * Index of the frame getNextFrame will compose; -1 means no frame is selected yet, and
     * getNextFrame refuses to decode in that state.
     */
    private int framePointer = -1;
    private String firstFrameCacheKey;

    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Bitmap handed to callers; it is reused on every call, so the next getNextFrame overwrites a
     * frame that was returned earlier.
     */
    private Bitmap outputBitmap;
    private int[] outputBitmapPixels;


    public AnimatedWebpDecoder() {
        mTransparentFillPaint = new Paint();
        mTransparentFillPaint.setColor(Color.TRANSPARENT);
        mTransparentFillPaint.setStyle(Paint.Style.FILL);
        // SRC makes the transparent fill overwrite destination pixels; with the default mode, a
        // transparent draw would leave them unchanged.
        mTransparentFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override public int getWidth() {
        return webPImage != null ? webPImage.getWidth() : 0;
    }

    @Override public int getHeight() {
        return webPImage != null ? webPImage.getHeight() : 0;
    }

    @Override public int getStatus() {
        return status;
    }

    @Override public void advance() {
        // Wraps modulo the frame count; with 3 frames the pointer goes -1, 0, 1, 2, 0.
        framePointer = (framePointer + 1) % getFrameCount();
    }

    @Override public int getDelay(int n) {
        // Indexes the duration array modulo the frame count, so with 4 frames n = 5 returns the
        // duration of frame 1; a negative n gives 0.
        return  webPImage != null && n >= 0  ? webPImage.getFrameDurations()[n % webPImage.getFrameCount()] : 0;
    }

    @Override public int getNextDelay() {
        // Returns 0 until advance has moved the pointer off -1.
        return  getFrameCount() > 0  && framePointer >= 0 ? getDelay(framePointer) : 0;
    }

    @Override public int getFrameCount() {
        return webPImage != null ? webPImage.getFrameCount() : 0;
    }

    @Override public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override public void resetFrameIndex() {
        framePointer = -1;
    }

    @Override public int getLoopCount() {
        return webPImage != null ? webPImage.getLoopCount() : 0;
    }

    @Override public synchronized Bitmap getNextFrame() {
        // An empty image or an unset pointer marks a format error; a format error left by an
        // earlier call is cleared once the state is valid again, while an open error persists
        // until read succeeds.
        if (webPImage.getFrameCount() <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + webPImage.getFrameCount() + ", framePointer=" + framePointer);
            status = STATUS_FORMAT_ERROR;
        } else if (status == STATUS_FORMAT_ERROR) {
            status = STATUS_OK;
        }
        if (status == STATUS_FORMAT_ERROR || status == STATUS_OPEN_ERROR) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = STATUS_OK;
        try {
            if (processBitmap== null) {
                processBitmap = generateBitmap();
            }
            Canvas canvas = new Canvas(processBitmap);
            // Non-key frames build on the previous composition, so only the previous frame's own
            // rectangle is cleared, and only when its disposal asks for it; key frames start from
            // a fully transparent surface.
            if (!isKeyFrame(framePointer) && processBitmap != null) {
                AnimatedImageFrameInfo previousFrameInfo = webPImage.getFrameInfo(framePointer - 1);
                if (previousFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                    disposeToBackground(canvas, previousFrameInfo);
                }
            } else {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            }
            AnimatedImageFrameInfo frameInfo = webPImage.getFrameInfo(framePointer);
            // A non-blending frame replaces its rectangle, so that area is cleared first and the
            // frame's transparent pixels stay transparent instead of showing what was underneath.
            if (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
                disposeToBackground(canvas, frameInfo);
            }
            renderFrame(framePointer, canvas);
            if (outputBitmap == null) {
                outputBitmap = generateBitmap();
            }
            if (outputBitmapPixels == null) {
                // Width times height ints; a 400 by 300 image needs 120000 entries. The buffer is
                // allocated once and reused.
                outputBitmapPixels = new int[imageWidth * imageHeight];
            }
            // Copying through the buffer lets the working surface keep accumulating while callers
            // hold outputBitmap.
            processBitmap.getPixels(outputBitmapPixels,0,imageWidth,0,0,imageWidth,imageHeight);
            outputBitmap.setPixels(outputBitmapPixels,0,imageWidth,0,0,imageWidth,imageHeight);
            return outputBitmap;
        } catch (OutOfMemoryError oom) {

        }
        // Reached when a bitmap allocation runs out of memory; status stays OK, so a later call
        // may try again.
        return null;
    }

    @Override public int read(InputStream inputStream, int contentLength) {
        // A non-positive length counts as an open error because the whole stream is buffered into
        // an array of exactly that size.
        if (inputStream == null || contentLength <= 0) {
            return STATUS_OPEN_ERROR;
        }
        byte[] data = new byte[contentLength];
        try {
            // a single read() may return fewer bytes than requested
            int offset = 0;
            int count;
            // Stops early at end of stream and leaves the rest of the array zero; bytes past
            // contentLength are never read.
            while (offset < data.length && (count = inputStream.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            return STATUS_OPEN_ERROR;
        } finally {
            // The stream is closed in every case, including after an IO error.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        return read(data);
    }

    /**
     * Releases the image and recycles the working and scratch bitmaps. outputBitmap and its pixel
     * buffer are only dereferenced, not recycled, and firstFrame is kept.
     */
    @Override public void clear() {
        if (webPImage != null) {
            webPImage.finalize();
            webPImage = null;
        }
        if (processBitmap != null) {
            processBitmap.recycle();
            processBitmap = null;
        }
        if (tempFrameBitmap != null) {
            tempFrameBitmap.recycle();
            tempFrameBitmap = null;
        }
        outputBitmap = null;
        outputBitmapPixels = null;
    }

    /**
     * Replaces any previous image by clearing all per-image state, parsing the bytes and rewinding
     * the pointer. Any throwable from parsing, including out-of-memory, is reported as an open
     * error.
     */
    @Override public int read(byte[] bytes) {
        try {
            clear();
            firstFrame = null;
            this.webPImage = WebPImage.create(bytes);
            // These sizes are used for processBitmap, tempFrameBitmap and the pixel buffer, so
            // they must be set before the first getNextFrame.
            imageWidth = webPImage.getWidth();
            imageHeight = webPImage.getHeight();
            framePointer = -1;
            status = STATUS_OK;
            return STATUS_OK;
        } catch (Throwable e) {
            return STATUS_OPEN_ERROR;
        }
    }

    /**
     * Checks the field first, then the shared memory cache under firstFrameCacheKey, and decodes
     * frame 0 only when both miss; the result is put into the cache. The key should therefore be
     * set through setFirstFrameCacheKey before this call.
     */
    @Override public synchronized Bitmap getFirstFrame() {
        if (firstFrame != null) {
            return firstFrame;
        }
        firstFrame = ImageMemoryCache.getInstance().get(firstFrameCacheKey, CacheBucket.DEFAULT, false, true);
        if (firstFrame != null) {
            return firstFrame;
        }
        // With no image or no frames, the error status is recorded and null is returned.
        if (webPImage == null) {
            status = STATUS_OPEN_ERROR;
        } else if (webPImage.getFrameCount() <= 0) {
            status = STATUS_FORMAT_ERROR;
        }
        if (status == STATUS_FORMAT_ERROR || status == STATUS_OPEN_ERROR) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = STATUS_OK;
        WebPFrame frame = webPImage.getFrame(0);
        int targetWidth = webPImage.getWidth();
        int targetHeight = webPImage.getHeight();
        try {
            firstFrame = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            // Frame 0 is rendered at full image size straight into a new bitmap, without going
            // through the working surface or the disposal handling.
            frame.renderFrame(targetWidth, targetHeight, firstFrame);
        } finally {
            // The frame is released even if allocation or rendering throws.
            frame.dispose();
        }
        ImageMemoryCache.getInstance().put(firstFrameCacheKey, CacheBucket.DEFAULT, firstFrame, true);
        return firstFrame;
    }

    @Override public void setFirstFrameCacheKey(String key) {
        firstFrameCacheKey = key;
    }

    /**
     * 判断当前帧是否为关键帧
     * @param frameNumber 当前帧的索引
     */
    private boolean isKeyFrame(int frameNumber) {
        // Frame 0 always counts as a key frame.
        if (frameNumber == 0) {
            return true;
        }
        AnimatedImageFrameInfo frameInfo = webPImage.getFrameInfo(frameNumber);
        AnimatedImageFrameInfo previousFrameInfo = webPImage.getFrameInfo(frameNumber - 1);

        // A non-blending frame that covers the whole canvas replaces everything beneath it.
        if (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND && isFullFrame(frameInfo)) {
            return true;
        }

        // A full-size previous frame disposed to background leaves the canvas empty, so nothing
        // earlier shows through.
        if (previousFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND && isFullFrame(previousFrameInfo)) {
            return true;
        }

        return false;
    }

    /**
     * frame的宽高，是否等于webp的宽高且没有偏移
     */
    private boolean isFullFrame(AnimatedImageFrameInfo frameInfo) {
        // A 100 by 80 frame at offset 0,0 in a 100 by 80 image is full; the same frame at offset
        // 1,0 is not.
        return (frameInfo.xOffset == 0) &&
                (frameInfo.yOffset == 0) &&
                (frameInfo.width == webPImage.getWidth()) &&
                (frameInfo.height == webPImage.getHeight());
    }

    /**
     * Chooses a draw path based on whether the image's renderer supports scaling, and releases the
     * frame afterwards even on error.
     */
    private void renderFrame(int frameNumber, Canvas canvas) {
        WebPFrame frame = webPImage.getFrame(frameNumber);
        try {
            if (webPImage.doesRenderSupportScaling()) {
                rerenderImageSupportsScaling(canvas, frame);
            } else {
                renderImageDoesNotSupportScaling(canvas, frame);
            }
        } finally {
            frame.dispose();
        }
    }

    /**
     * Renders the frame at its own size into the cleared scratch bitmap, then draws that bitmap at
     * the frame offset. The lock is on this because the scratch bitmap is shared between renders.
     */
    private void rerenderImageSupportsScaling(Canvas canvas, WebPFrame frame) {
        final int xOffset = frame.getXOffset();
        final int yOffset = frame.getYOffset();
        final int frameWidth = frame.getWidth();
        final int frameHeight = frame.getHeight();

        synchronized (this) {
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(frameWidth, frameHeight, tempFrameBitmap);
            canvas.drawBitmap(tempFrameBitmap, xOffset, yOffset, null);
        }
    }

    /**
     * Renders into the scratch bitmap the same way but places it by translating the canvas; save
     * and restore keep the translation from affecting later draws.
     */
    public void renderImageDoesNotSupportScaling(Canvas canvas, WebPFrame frame) {
        final int xOffset = frame.getXOffset();
        final int yOffset = frame.getYOffset();
        final int frameWidth = frame.getWidth();
        final int frameHeight = frame.getHeight();

        synchronized (this) {
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(frameWidth, frameHeight, tempFrameBitmap);
            canvas.save();
            canvas.translate(xOffset, yOffset);
            canvas.drawBitmap(tempFrameBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Clears exactly the frame's rectangle; offset 10,20 with size 30 by 40 clears from 10,20 to
     * 40,60.
     */
    private void disposeToBackground(Canvas canvas, AnimatedImageFrameInfo frameInfo) {
        canvas.drawRect((float)frameInfo.xOffset,
                (float)frameInfo.yOffset,
                (float)(frameInfo.xOffset + frameInfo.width),
                (float)(frameInfo.yOffset + frameInfo.height),
                mTransparentFillPaint);
    }

    /**
     * Full image size in ARGB_8888, four bytes per pixel.
     */
    private Bitmap generateBitmap() {
        return Bitmap.createBitmap(imageWidth,imageHeight, Bitmap.Config.ARGB_8888);
    }
}

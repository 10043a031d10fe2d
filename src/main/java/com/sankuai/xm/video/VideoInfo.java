/*
 * Carries one recorded video's fields, set once in the constructor and only read afterwards;
 * RecordCallback.onSuccess hands it over.
 */
package com.sankuai.xm.video;

/**
 * A recorded video: its file, screenshot, duration, size in bytes, frame size and rates.
 */
public class VideoInfo {
    private final String mVideoPath;
    private final String mScreenshotPath;
    private final long mDuration;
    private final long mSize;
    private final int mWidth;
    private final int mHeight;
    /**
     * Stored as an int, while IVideoLoader.upload takes bitRate as a long; passing it on widens it
     * without loss.
     */
    private final int mBitRate;
    private final int mSamplingRate;

    /**
     * Arguments run path, screenshot, duration, size, width, height, bit rate, sampling rate;
     * swapping the two long or the four int values still compiles, so keep this order.
     */
    public VideoInfo(String videoPath, String screenshotPath, long duration, long size, int width, int height,
                     int bitRate, int samplingRate) {
        mVideoPath = videoPath;
        mScreenshotPath = screenshotPath;
        mDuration = duration;
        mSize = size;
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        mSamplingRate = samplingRate;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public String getScreenshotPath() {
        return mScreenshotPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getSize() {
        return mSize;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public int getSamplingRate() {
        return mSamplingRate;
    }
}

/*
 * Adds video fields to the media fields: a screenshot with server URL, local path, width and
 * height, plus the recording timestamp and duration. The constructor sets the video type. The
 * class does not override copyTo, so MediaMessage.copyTo moves only the media and common fields
 * and leaves these six unchanged on the target.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 视频消息
 *
 */
public class VideoMessage extends MediaMessage {

    private String mScreenshotUrl;   // 截图地址
    private String mScreenshotPath;  // 截图本地路径
    private long mTimestamp;         // 录制时间戳
    /**
     * The value is in milliseconds, so a 3.5 second clip is stored as 3500.
     */
    private int mDuration;           // 时长(毫秒)
    private short mWidth;            // 截图宽
    private short mHeight;           // 截图高

    public VideoMessage() {
        setMsgType(IMConstant.Message.TYPE_VIDEO);
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        mScreenshotUrl = screenshotUrl;
    }

    public String getScreenshotPath() {
        return mScreenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        mScreenshotPath = screenshotPath;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public short getWidth() {
        return mWidth;
    }

    public void setWidth(short width) {
        mWidth = width;
    }

    public short getHeight() {
        return mHeight;
    }

    public void setHeight(short height) {
        mHeight = height;
    }
}

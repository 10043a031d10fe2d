/*
 * Holds the outcome of a video upload, either the video and thumbnail URLs or a result code with a
 * message.
 */
package com.sankuai.xm.video;

public class UploadVideoResult {

    private String mVideoUrl;
    private String mThumbUrl;
    private int mResCode;
    private String mMessage;

    public UploadVideoResult(){
    }

    /**
     * A success result always carries code 0 and leaves the message null.
     */
    public UploadVideoResult(String videoUrl, String thumbUrl) {
        mResCode = 0;
        mVideoUrl = videoUrl;
        mThumbUrl = thumbUrl;
    }

    /**
     * A failure result leaves both URLs null.
     */
    public UploadVideoResult(int resCode, String message) {
        mResCode = resCode;
        mMessage = message;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public int getResCode() {
        return mResCode;
    }

    public void setResCode(int resCode) {
        mResCode = resCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }


}

/*
 * Describes a video message: remote and local locations for the video and its screenshot, the
 * duration in milliseconds, the file size in bytes, and the screenshot dimensions. toString prints
 * every field for logging.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitVideoInfo {

    public String videoUrl;//视频的url地址
    public String screenshotUrl;//视频截图url地址
    public int duration;//视频时长(单位毫秒)
    public long size;//视频文件大小(单位字节)
    /**
     * Width and height are shorts, so any dimension above 32767 cannot be stored.
     */
    public short width;//视频截图宽
    public short height;//视频截图高
    public String videoPath;//视频的本地路径
    public String screenshotPath;//视频截图本地路径
    public long timestamp;

    @Override
    public String toString() {
        return "ChatKitVideoInfo{" +
                "videoUrl='" + videoUrl + '\'' +
                ", screenshotUrl='" + screenshotUrl + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", videoPath='" + videoPath + '\'' +
                ", screenshotPath='" + screenshotPath + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}

/*
 * Extends VideoData with upload details: server URLs, format, pixel size, bitrate, duration, byte
 * size, progress and trim positions. writeToParcel writes the parent's fields first and then its
 * own in a fixed order, which the Parcel constructor reads back. toJSONObject adds upload fields
 * to the parent's JSON object, and equals identifies two items by their video file path.
 */
package com.dianping.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoData extends VideoData {
    public static final int VERSION = 100;
    public String desc;
    public String videoUrl;
    public String coverUrl;
    public String format;
    public int width = 0;
    public int height = 0;
    public int direction = -1;
    public String bitRate;
    public long duration;
    public long size;
    public boolean isTemporary; // 是否为临时视频
    public int uploadProgress = 0;
    /**
     * version is neither parcelled nor put into JSON, so it is lost after a parcel round trip.
     */
    public int version;
    public int videoThumbNailLeftMargin; // 左间距
    public double currentVideoStartPos; // 当前视频开始位置
    public double clipVideoDuration; // 最终剪切视频时长
    public String originVideoPath;
    public int videoSelectFrameLeftMargin; // 左边框的位置
    public int videoSelectFrameRightMargin; // 右边框的位置

    public static final Parcelable.Creator<UploadVideoData> CREATOR = new Parcelable.Creator<UploadVideoData>() {
        @Override
        public UploadVideoData[] newArray(int size) {
            return new UploadVideoData[size];
        }

        @Override
        public UploadVideoData createFromParcel(Parcel in) {
            return new UploadVideoData(in);
        }
    };

    public UploadVideoData() {
    }

    public UploadVideoData(Parcel in) {
        // The parent reads first because writeToParcel writes the parent first; every read below
        // must match the order and type of the writes.
        super(in);
        desc = in.readString();
        videoUrl = in.readString();
        coverUrl = in.readString();
        format = in.readString();
        width = in.readInt();
        height = in.readInt();
        direction = in.readInt();
        bitRate = in.readString();
        duration = in.readLong();
        size = in.readLong();
        // Any non-zero int reads as true, matching the 1 or 0 written for isTemporary.
        isTemporary = in.readInt() != 0;
        uploadProgress = in.readInt();
        videoThumbNailLeftMargin = in.readInt();
        currentVideoStartPos = in.readDouble();
        clipVideoDuration = in.readDouble();
        originVideoPath = in.readString();
        videoSelectFrameLeftMargin = in.readInt();
        videoSelectFrameRightMargin = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(desc);
        out.writeString(videoUrl);
        out.writeString(coverUrl);
        out.writeString(format);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(direction);
        out.writeString(bitRate);
        out.writeLong(duration);
        out.writeLong(size);
        out.writeInt(isTemporary ? 1 : 0);
        out.writeInt(uploadProgress);
        out.writeInt(videoThumbNailLeftMargin);
        out.writeDouble(currentVideoStartPos);
        out.writeDouble(clipVideoDuration);
        out.writeString(originVideoPath);
        out.writeInt(videoSelectFrameLeftMargin);
        out.writeInt(videoSelectFrameRightMargin);
    }

    /**
     * Sets only the pixel dimensions; the byte count in size is untouched.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        try {
            // videoKey, videoUrl and coverUrl are added only when they are not null, under the
            // keys fileId, keyUrl and coverUrl. The later keys are always put, and org.json
            // removes a key when it is put with a null value, so a null format or bitRate leaves
            // its key out.
            if (videoKey != null) {
                obj.put("fileId", videoKey);
            }
            if (videoUrl != null) {
                obj.put("keyUrl", videoUrl);
            }
            if (coverUrl != null) {
                obj.put("coverUrl", coverUrl);
            }
            obj.put("format", format);
            obj.put("height", height);
            obj.put("width", width);
            obj.put("bitRate", bitRate);
            // Integer division truncates, e.g. 15999 becomes 15.
            obj.put("duration", duration / 1000);
            obj.put("storageSize", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return "videoInfo:videoUrl=" + videoUrl + "coverUrl=" + coverUrl + " filepath=" + videoPath +
                " (" + width + "*" + height + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UploadVideoData) {
            return videoPath != null && videoPath.equals(((UploadVideoData) obj).videoPath);
        }

        return false;
    }
}

package com.dianping.video.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * A local video: its file, MediaStore id, length and cover, and the key it got once uploaded.
 * Subclasses append their own fields to the parcel and the JSON form after these.
 */
public class VideoData implements Parcelable {

    public String videoPath;
    public String videoKey;
    public String coverPath;
    public int videoId;
    /**
     * Length in milliseconds.
     */
    public long videoDuration;
    /**
     * Thumbnail shown in lists; not parcelled.
     */
    public Bitmap videoCover;

    public VideoData() {
    }

    public VideoData(Parcel in) {
        videoPath = in.readString();
        videoKey = in.readString();
        coverPath = in.readString();
        videoId = in.readInt();
        videoDuration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(videoPath);
        out.writeString(videoKey);
        out.writeString(coverPath);
        out.writeInt(videoId);
        out.writeLong(videoDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    /**
     * The file name's extension without the dot, or "" when it has none.
     */
    public String getSuffix() {
        if (videoPath == null) {
            return "";
        }
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * A video can be offered when its file is there and it has a length.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(videoPath) && new File(videoPath).isFile() && videoDuration > 0;
    }

    /**
     * The JSON form handed to pages and caches; subclasses add their fields to it.
     */
    public JSONObject toJSONObject() {
        return new JSONObject();
    }
}

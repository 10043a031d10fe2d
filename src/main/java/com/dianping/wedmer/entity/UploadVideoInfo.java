/*
 * Holds the state of one video through editing and upload, adding remote URLs, clip and editing
 * settings, audio and filter choices, location and provenance strings to the inherited VideoData
 * state. Instances cross Android components as Parcelables: writeToParcel appends this class's
 * fields after the parent's, always stamped with VERSION, and the Parcel constructor reads them
 * back in the same order, reading each later group only when the stored version is high enough. A
 * JSONObject can build an instance, and two serializers produce JSON: a full form with a nested
 * meta-info object and a smaller cache form. getVideoSrc and getCoverSrc prefer the remote URL
 * over the local path, and equality compares the chosen video source.
 */
package com.dianping.wedmer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dianping.video.model.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoInfo extends VideoData {
    /**
     * Written into every parcel and checked on read: 101 added videoId and fileHash, 102 the
     * parts, audio, filter and original-track fields, 103 stickerText, 104 location and creation
     * time, and 105 the make, upload, source and original-size fields. A new field must be
     * appended to writeToParcel, read under a new version check, and this value raised.
     */
    public static final int VERSION = 105;
    public static final String KEY_VIDEO_URL = "keyUrl";
    public static final String KEY_VIDEO_KEY = "fileId";
    public static final String KEY_VIDEO_ID = "videoId";
    public static final String KEY_COVER_URL = "coverUrl";
    public static final String KEY_COVER_PATH = "coverPath";
    public static final String KEY_VIDEO_PATH = "videoPath";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_STORAGE_SIZE = "storageSize";
    public static final String KEY_BITRATE = "bitRate";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_FILE_HASH = "fileHash";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_STICK_TEXT = "stickerText";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CREATION_TIME = "creationTime";
    public static final String KEY_VIDEO_MAKE = "videoMake";
    public static final String KEY_VIDEO_UPLOAD = "videoUpload";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_UPLOAD_TIME = "uploadTime";
    public static final String KEY_VIDEO_SOURCE = "videoSource";
    public static final String KEY_VIDEO_SIZE = "videoSize";
    /**
     * Used only as the key of the nested object built by toJSONObject; KEY_CREATE_TIME and
     * KEY_VIDEO_SIZE likewise appear only inside that object.
     */
    public static final String KEY_VIDEO_META_INFO = "videoMetaInfo";
    public static final String KEY_VIDEO_ORIGINWIDTH = "videoOriginalWidth";
    public static final String KEY_VIDEO_ORIGINHEIGHT = "videoOriginalHeight";
    public static final String KEY_PATH = "path";




    /**
     * Holds the version read from a parcel; writeToParcel ignores this field and always writes
     * VERSION.
     */
    public int version;
    public String videoUrl;
    public String bitRate;

    public long duration;
    public long size;
    public String fileHash;

    public boolean isTemporary;// 是否于视频编辑界面删除

    public int videoThumbNailLeftMargin; //视频选择框距离缩略图左边的距离
    public double clipVideoStart; //剪切视频开始时间
    public double clipVideoDuration; //剪切视频时长
    public String originVideoPath; //原始视频的路径
    public int videoSelectFrameLeftMargin;//相对于屏幕左边的距离
    public int videoSelectFrameRightMargin;//相对于屏幕右边的距离
    public int videoStartTime; //video start time in origin video
    public String videoPartsDesc;//片段说明

    public String audioPath;
    public String audioName;

    public boolean needOriginAudioTrack; //上传时用于标记是否需要最终视频源文件是否包含原声
    public String filterPath;
    public String filterId;
    public String stickerText;
    public String longitude;
    public String latitude;
    public String creationTime;
    public String videoMake;
    public String videoUpload;
    public String uploadTime;
    public String videoSource;
    public int videoOriginalWidth;
    public int videoOriginalHeight;


    public String coverUrl;
    public String format;
    public int width = 0;
    public int height = 0;
    /**
     * Starts at -1 rather than 0 and is copied only through parcels, never through JSON.
     */
    public int direction = -1;

    public int uploadProgress = 0;
    public long videoId;

    /**
     * Required by Parcelable so the platform can rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<UploadVideoInfo> CREATOR = new Parcelable.Creator<UploadVideoInfo>() {
        @Override
        public UploadVideoInfo[] newArray(int size) {
            return new UploadVideoInfo[size];
        }

        @Override
        public UploadVideoInfo createFromParcel(Parcel source) {
            return new UploadVideoInfo(source);
        }
    };

    public UploadVideoInfo() {
        super();
    }

    public UploadVideoInfo(Parcel parcel) {
        // The parent must consume its own part of the parcel first, because writeToParcel writes
        // the parent's data before this class's fields.
        super(parcel);
        // The version comes first so the checks below know which field groups the writer included.
        version = parcel.readInt();
        videoUrl = parcel.readString();
        coverUrl = parcel.readString();
        format = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        direction = parcel.readInt();
        bitRate = parcel.readString();
        duration = parcel.readLong();
        size = parcel.readLong();
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        isTemporary = parcel.readInt() != 0;
        uploadProgress = parcel.readInt();
        videoThumbNailLeftMargin = parcel.readInt();
        clipVideoStart = parcel.readDouble();
        clipVideoDuration = parcel.readDouble();
        originVideoPath = parcel.readString();
        videoSelectFrameLeftMargin = parcel.readInt();
        videoSelectFrameRightMargin = parcel.readInt();
        videoStartTime = parcel.readInt();
        // Each later group is read only if its version was written; with an older stored version
        // the remaining fields keep their Java defaults, for example 0 for videoId and null for
        // fileHash when the version is 100.
        if (version >= 101) {
            videoId = parcel.readLong();
            fileHash = parcel.readString();
        }
        if (version >= 102) {
            videoPartsDesc = parcel.readString();

            audioPath = parcel.readString();
            audioName = parcel.readString();

            filterPath = parcel.readString();
            filterId = parcel.readString();

            needOriginAudioTrack = parcel.readInt() != 0;
        }
        if(version >= 103){
            stickerText = parcel.readString();
        }

        if(version >= 104){
            longitude = parcel.readString();
            latitude = parcel.readString();
            creationTime = parcel.readString();
        }
        if(version >= 105){
            videoMake = parcel.readString();
            videoUpload = parcel.readString();
            uploadTime = parcel.readString();
            videoSource = parcel.readString();
            videoOriginalWidth = parcel.readInt();
            videoOriginalHeight = parcel.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Always writes every field group, so the reader takes every branch for data written here;
        // the order of the writes below must match the reads in the Parcel constructor exactly.
        dest.writeInt(VERSION);
        dest.writeString(videoUrl);
        dest.writeString(coverUrl);
        dest.writeString(format);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(direction);
        dest.writeString(bitRate);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(isTemporary ? 1 : 0);
        dest.writeInt(uploadProgress);
        dest.writeInt(videoThumbNailLeftMargin);
        dest.writeDouble(clipVideoStart);
        dest.writeDouble(clipVideoDuration);
        dest.writeString(originVideoPath);
        dest.writeInt(videoSelectFrameLeftMargin);
        dest.writeInt(videoSelectFrameRightMargin);
        dest.writeInt(videoStartTime);
        dest.writeLong(videoId);
        dest.writeString(fileHash);
        dest.writeString(videoPartsDesc);

        dest.writeString(audioPath);
        dest.writeString(audioName);

        dest.writeString(filterPath);
        dest.writeString(filterId);

        dest.writeInt(needOriginAudioTrack ? 1 : 0);
        dest.writeString(stickerText);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(creationTime);
        dest.writeString(videoMake);
        dest.writeString(videoUpload);
        dest.writeString(uploadTime);
        dest.writeString(videoSource);
        dest.writeInt(videoOriginalWidth);
        dest.writeInt(videoOriginalHeight);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public UploadVideoInfo(JSONObject jsonObject) {
        super();
        // A null object yields an instance with the same defaults as the no-argument constructor.
        if (jsonObject == null) {
            return;
        }

        // optString yields an empty string rather than null when a key is missing, so after this
        // constructor the string fields are non-null and the null checks in toJSONObject pass for
        // them.
        videoKey = jsonObject.optString(KEY_VIDEO_KEY);
        videoUrl = jsonObject.optString(KEY_VIDEO_URL);
        coverUrl = jsonObject.optString(KEY_COVER_URL);
        format = jsonObject.optString(KEY_FORMAT);
        height = jsonObject.optInt(KEY_HEIGHT);
        width = jsonObject.optInt(KEY_WIDTH);
        bitRate = jsonObject.optString(KEY_BITRATE);
        // duration and size are read with optInt and widened to long, and a missing key gives 0.
        duration = jsonObject.optInt(KEY_DURATION);
        size = jsonObject.optInt(KEY_STORAGE_SIZE);
        videoId = jsonObject.optLong(KEY_VIDEO_ID);
        videoPath = jsonObject.optString(KEY_VIDEO_PATH);
        coverPath = jsonObject.optString(KEY_COVER_PATH);
        fileHash = jsonObject.optString(KEY_FILE_HASH);
        stickerText = jsonObject.optString(KEY_STICK_TEXT);
        uploadProgress = jsonObject.optInt(KEY_PROGRESS);
        longitude = jsonObject.optString(LONGITUDE);
        latitude = jsonObject.optString(LATITUDE);
        creationTime = jsonObject.optString(CREATION_TIME);
        videoMake = jsonObject.optString(KEY_VIDEO_MAKE);
        videoUpload = jsonObject.optString(KEY_VIDEO_UPLOAD);
        // The original path is read from the plain path key, the same key toJSONObject uses inside
        // the nested meta-info object.
        originVideoPath = jsonObject.optString(KEY_PATH);
        uploadTime = jsonObject.optString(KEY_UPLOAD_TIME);
        videoSource = jsonObject.optString(KEY_VIDEO_SOURCE);
        videoOriginalWidth = jsonObject.optInt(KEY_VIDEO_ORIGINWIDTH);
        videoOriginalHeight = jsonObject.optInt(KEY_VIDEO_ORIGINHEIGHT);


    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUploadProgress(int progress) {
        uploadProgress = progress;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();
        try {
            // Null URLs are skipped so any values the parent already placed are not touched.
            if (videoKey != null) {
                jsonObject.put(KEY_VIDEO_KEY, videoKey);
            }
            if (videoUrl != null) {
                jsonObject.put(KEY_VIDEO_URL, videoUrl);
            }
            if (coverUrl != null) {
                jsonObject.put(KEY_COVER_URL, coverUrl);
            }
            // org.json's put with a null value removes the key, so null format, bitRate, paths or
            // hash simply leave their keys absent.
            jsonObject.put(KEY_FORMAT, format);
            jsonObject.put(KEY_HEIGHT, height);
            jsonObject.put(KEY_WIDTH, width);
            jsonObject.put(KEY_BITRATE, bitRate);
            // Integer division drops the remainder: a stored duration of 65432 is written as 65.
            // Reading this output back through the JSON constructor therefore gives 65, not the
            // stored value.
            jsonObject.put(KEY_DURATION, duration / 1000);
            jsonObject.put(KEY_STORAGE_SIZE, size);
            jsonObject.put(KEY_VIDEO_ID, videoId);
            jsonObject.put(KEY_VIDEO_PATH, videoPath);
            jsonObject.put(KEY_COVER_PATH, coverPath);
            jsonObject.put(KEY_FILE_HASH, fileHash);
            if (stickerText != null) {
                jsonObject.put(KEY_STICK_TEXT, stickerText);
            }
            jsonObject.put(KEY_PROGRESS, uploadProgress);
            if (longitude != null) {
                jsonObject.put(LONGITUDE, longitude);
            }
            if (latitude != null) {
                jsonObject.put(LATITUDE, latitude);
            }
            if (creationTime != null) {
                jsonObject.put(CREATION_TIME, creationTime);
            }

            // Provenance data is grouped in a separate object; here creationTime goes under
            // createTime, size under videoSize, and originVideoPath under path.
            JSONObject jsonObjectMetaInfo = new JSONObject();
            // Uses the same division as the top-level duration, so both hold the same number.
            jsonObjectMetaInfo.put(KEY_DURATION, duration/1000);
            if (latitude != null) {
                jsonObjectMetaInfo.put(LATITUDE, latitude);
            }
            if (longitude != null) {
                jsonObjectMetaInfo.put(LONGITUDE, longitude);
            }
            if (creationTime != null) {
                jsonObjectMetaInfo.put(KEY_CREATE_TIME, creationTime);
            }
            if (videoMake != null) {
                jsonObjectMetaInfo.put(KEY_VIDEO_MAKE, videoMake);
            }
            if (videoUpload != null) {
                jsonObjectMetaInfo.put(KEY_VIDEO_UPLOAD, videoUpload);
            }
            if (originVideoPath != null) {
                jsonObjectMetaInfo.put(KEY_PATH, originVideoPath);
            }
            if (uploadTime != null) {
                jsonObjectMetaInfo.put(KEY_UPLOAD_TIME, uploadTime);
            }
            if (videoSource != null) {
                jsonObjectMetaInfo.put(KEY_VIDEO_SOURCE, videoSource);
            }
            jsonObjectMetaInfo.put(KEY_VIDEO_SIZE, size);
            jsonObjectMetaInfo.put(KEY_VIDEO_ORIGINWIDTH, videoOriginalWidth);
            jsonObjectMetaInfo.put(KEY_VIDEO_ORIGINHEIGHT, videoOriginalHeight);
            jsonObject.put(KEY_VIDEO_META_INFO, jsonObjectMetaInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Writes only the core fields and keeps duration without division, so 65432 stays 65432 and
     * survives a round trip through the JSON constructor. Sticker text, progress, location and the
     * meta-info object are left out.
     */
    public JSONObject toJSONObjectForCache() {
        JSONObject jsonObject = super.toJSONObject();
        try {
            if (videoKey != null) {
                jsonObject.put(KEY_VIDEO_KEY, videoKey);
            }
            if (videoUrl != null) {
                jsonObject.put(KEY_VIDEO_URL, videoUrl);
            }
            if (coverUrl != null) {
                jsonObject.put(KEY_COVER_URL, coverUrl);
            }
            jsonObject.put(KEY_FORMAT, format);
            jsonObject.put(KEY_HEIGHT, height);
            jsonObject.put(KEY_WIDTH, width);
            jsonObject.put(KEY_BITRATE, bitRate);
            jsonObject.put(KEY_DURATION, duration);
            jsonObject.put(KEY_STORAGE_SIZE, size);
            jsonObject.put(KEY_VIDEO_ID, videoId);
            jsonObject.put(KEY_VIDEO_PATH, videoPath);
            jsonObject.put(KEY_COVER_PATH, coverPath);
            jsonObject.put(KEY_FILE_HASH, fileHash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "videoInfo:" + "videoId=" + videoId + ", " + "videoUrl=" + videoUrl + "coverUrl=" + coverUrl
                + " " + "filepath=" + videoPath + " (" + width + "*" + height + ")";
    }

    /**
     * Two instances are equal when their chosen sources match, so a remote URL on one and a local
     * path on the other never compare equal; an instance with no source is not equal even to
     * itself.
     */
    @Override public boolean equals(Object object) {
        return object instanceof UploadVideoInfo && getVideoSrc() != null && getVideoSrc()
                .equals(((UploadVideoInfo) object).getVideoSrc());
    }

    public String getCoverSrc() {
        // Falls back to the local path when the URL is null or empty, which covers the empty
        // strings the JSON constructor sets for missing keys.
        return TextUtils.isEmpty(coverUrl) ? coverPath : coverUrl;
    }


    public String getVideoSrc() {
        // Same rule as getCoverSrc: a non-empty videoUrl wins, otherwise the inherited videoPath
        // is returned, which may itself be null.
        return TextUtils.isEmpty(videoUrl) ? videoPath : videoUrl;
    }
}

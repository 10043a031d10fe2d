/*
 * Holds one short-video post being prepared for upload: its text, a list of UploadVideoData, a
 * feed id, an edit time, a status and trimming positions. setStatus ties editability to status, so
 * the item is not editable while the status is either of the two submitting values. writeToParcel
 * and the Parcel constructor must keep the same field order and types. clear deletes the cover
 * files of its videos from storage.
 */
package com.dianping.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class UploadShopShortVideoItem implements Parcelable {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_SUBMITTING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_SUCCEED = 3;
    public static final int STATUS_INVALID = -1;
    /** 已提交，处于上传阶段 */
    public static final int STATUS_SUBMITTING_PROGRESS = 11;

    /**
     * Starts at creation time; updateEditTime resets it to the current time.
     */
    public long time = System.currentTimeMillis();
    public String text;
    /**
     * The list is final: setUploadVideos replaces its contents, and getUploadVideos returns this
     * same list, so changes a caller makes to it change the item.
     */
    public final ArrayList<UploadVideoData> mVideos = new ArrayList<>();
    public String feedId = "";
    public int status;
    public boolean editable = true;
    public int videoThumbNailLeftMargin;
    public double currentVideoStartPos;
    public double clipVideoDuration;
    public String originVideoPath;

    public UploadShopShortVideoItem(){
        this.status = STATUS_IDLE;
    }

    public UploadShopShortVideoItem(Parcel in) {
        text = in.readString();
        in.readTypedList(mVideos, UploadVideoData.CREATOR);
        feedId = in.readString();
        time = in.readLong();
        // editable travels through the parcel as an int, 1 or 0.
        editable = in.readInt() == 1 ? true : false;
        videoThumbNailLeftMargin = in.readInt();
        currentVideoStartPos = in.readDouble();
        clipVideoDuration = in.readDouble();
        originVideoPath = in.readString();
        // status is not written to the parcel, so a copy always starts idle, while editable keeps
        // its parcelled value; a copy made while submitting therefore reads idle but not editable.
        status = STATUS_IDLE;
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * For example, STATUS_SUBMITTING_PROGRESS makes the item non-editable and STATUS_FAILED makes
     * it editable again, overriding any earlier setEditable call.
     */
    public void setStatus(int status) {
        this.status = status;
        setEditable(!isSubmitting());
    }

    public boolean isSubmitting() {
        return status == STATUS_SUBMITTING || status == STATUS_SUBMITTING_PROGRESS;
    }

    public void addUploadVideo(UploadVideoData videoData) {
        mVideos.add(videoData);
    }

    public void setUploadVideos(ArrayList<UploadVideoData> videoData) {
        // Clearing first makes the argument replace the list rather than add to it; passing the
        // list from getUploadVideos leaves it empty, since it is cleared before the copy.
        mVideos.clear();
        mVideos.addAll(videoData);
    }

    public ArrayList<UploadVideoData> getUploadVideos() {
        return mVideos;
    }

    public int getUploadVideoCount() {
        return mVideos.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // Each UploadVideoData is written through its own writeToParcel and read back with
        // UploadVideoData.CREATOR at the same position.
        dest.writeTypedList(mVideos);
        dest.writeString(feedId);
        dest.writeLong(time);
        dest.writeInt(editable ? 1 : 0);
        dest.writeInt(videoThumbNailLeftMargin);
        dest.writeDouble(currentVideoStartPos);
        dest.writeDouble(clipVideoDuration);
        dest.writeString(originVideoPath);
    }

    /** 更新编辑时间 */
    public void updateEditTime() {
        time = System.currentTimeMillis();
    }

    public static final Creator<UploadShopShortVideoItem> CREATOR = new Creator<UploadShopShortVideoItem>() {
        @Override
        public UploadShopShortVideoItem createFromParcel(Parcel in) {
            return new UploadShopShortVideoItem(in);
        }

        @Override
        public UploadShopShortVideoItem[] newArray(int size) {
            return new UploadShopShortVideoItem[size];
        }
    };

    /**
     * Only cover image files are deleted; the video list and other fields are kept, and the result
     * of each delete is ignored.
     */
    public void clear() {
        ArrayList<UploadVideoData> uploadVideos = getUploadVideos();
        for (UploadVideoData uploadVideo : uploadVideos) {
            if (uploadVideo.coverPath != null) {
                new File(uploadVideo.coverPath).delete();
            }
        }
    }
}

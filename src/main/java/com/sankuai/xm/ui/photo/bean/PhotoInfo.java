/*
 * Parcelable holder for the fields of one image message that a photo page needs: the uuid, the
 * three image URLs, the category, the local path and the extension type. It travels in fragment
 * arguments and in saved state under the "photo" key.
 */
package com.sankuai.xm.ui.photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable{
    private String mMsgUUid;

    private String mThumbnailUrl;

    private String mNormalUrl;

    private String mOriginUrl;

    /**
     * Copied from the message's category; it is carried as an int through the parcel and not
     * interpreted in this class.
     */
    private int mCategory;

    private String mPath;//本地路径

    private String mType;//图片拓展类型


    public PhotoInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, one int, then two
     * strings. Reordering either side without the other shifts every later field.
     */
    protected PhotoInfo(Parcel in) {
        mMsgUUid = in.readString();
        mThumbnailUrl = in.readString();
        mNormalUrl = in.readString();
        mOriginUrl = in.readString();
        mCategory = in.readInt();
        mPath = in.readString();
        mType = in.readString();
    }

    /**
     * Required by Parcelable so that Bundle.getParcelable can rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public String getMsgUUid() {
        return mMsgUUid;
    }

    public void setMsgUUid(String mMsgUUid) {
        this.mMsgUUid = mMsgUUid;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public String getNormalUrl() {
        return mNormalUrl;
    }

    public void setNormalUrl(String mNormalUrl) {
        this.mNormalUrl = mNormalUrl;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public void setOriginUrl(String mOriginUrl) {
        this.mOriginUrl = mOriginUrl;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMsgUUid);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mNormalUrl);
        dest.writeString(mOriginUrl);
        dest.writeInt(mCategory);
        dest.writeString(mPath);
        dest.writeString(mType);
    }

}

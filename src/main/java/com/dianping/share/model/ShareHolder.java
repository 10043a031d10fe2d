/*
 * Carries the title, texts, image and links of one share, plus optional extra data, so it can
 * travel between Android components as a Parcelable. The Parcel constructor rebuilds an instance
 * by reading values in the order writeToParcel writes them, so the two methods must change
 * together.
 */
package com.dianping.share.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareHolder implements Parcelable {

    public static final Creator<ShareHolder> CREATOR = new Creator<ShareHolder>() {
        @Override
        public ShareHolder createFromParcel(Parcel in) {
            return new ShareHolder(in);
        }

        @Override
        public ShareHolder[] newArray(int size) {
            return new ShareHolder[size];
        }
    };

    public String title = "";

    public String desc = "";

    public String content = "";

    public String imageUrl = "";

    public String webUrl = "";

    public String scheme = "";

    /**
     * Unlike the other strings, this starts as null rather than empty.
     */
    public String gaUserInfo = null;

    public String extra = "";

    public String weiboContent = "";

    // headerTitle and shareResultListener are not written to the parcel
    public String headerTitle = "";

    public Parcelable parcelableExtra = null;

    public ShareResultListener shareResultListener = null;

    public ShareHolder() {

    }

    /**
     * Reads in the same order writeToParcel writes, with gaUserInfo last after parcelableExtra;
     * reordering either side shifts every later value into the wrong field.
     */
    public ShareHolder(Parcel in) {
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        webUrl = in.readString();
        scheme = in.readString();
        extra = in.readString();
        weiboContent = in.readString();
        // Uses this class's loader to resolve the stored Parcelable's class; a null extra reads
        // back as null.
        parcelableExtra = in.readParcelable(ShareHolder.class.getClassLoader());
        gaUserInfo = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(webUrl);
        dest.writeString(scheme);
        dest.writeString(extra);
        dest.writeString(weiboContent);
        dest.writeParcelable(parcelableExtra, 0);
        dest.writeString(gaUserInfo);
    }
}

/*
 * Carries a tab's title, icon references, superscript flag and tracking ids, and can be parcelled.
 * Only the title, both icon references, the superscript flag and elementId cross the Parcel; the
 * other fields come back at their defaults.
 */
package com.dianping.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TabItem implements Parcelable {

    public String tabTitle;

    public String moduleName;

    /**
     * Holds either a resource id written as a decimal string or an image URL, depending on which
     * constructor was used.
     */
    public String selectedResId = "";

    public String disseclectedResId = "";

    public boolean isShowSuperscript;

    public String elementId = "";

    public String bidTap;

    public String bidView;

    public String cid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(tabTitle);
        dest.writeString(selectedResId);
        dest.writeString(disseclectedResId);
        // The boolean travels as a one-element array, and the reader below must unpack it at the
        // same position.
        dest.writeBooleanArray(new boolean[]{isShowSuperscript});
        dest.writeString(elementId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private TabItem(Parcel in) {
        tabTitle = in.readString();
        selectedResId = in.readString();
        disseclectedResId = in.readString();
        boolean[] bs = new boolean[1];
        in.readBooleanArray(bs);
        isShowSuperscript = bs[0];
        elementId = in.readString();
    }

    public TabItem(String tabTitle, boolean isShowSuperscriptState, int selectedResId, int disseclectedResId) {
        this.tabTitle = tabTitle;
        this.isShowSuperscript = isShowSuperscriptState;
        // Concatenation turns an id such as 12 into the string "12".
        this.selectedResId = "" + selectedResId;
        this.disseclectedResId = "" + disseclectedResId;
    }

    public TabItem(String tabTitle, boolean isShowSuperscriptState, String selectedResUrl, String disseclectedResUrl) {
        this.tabTitle = tabTitle;
        this.isShowSuperscript = isShowSuperscriptState;
        this.selectedResId = selectedResUrl;
        this.disseclectedResId = disseclectedResUrl;
    }

    /**
     * Defaults the superscript flag to false.
     */
    public TabItem(String tabTitle, int selectedResId, int disseclectedResId) {
        this(tabTitle, false, selectedResId, disseclectedResId);
    }

    public static final Parcelable.Creator<TabItem> CREATOR = new Parcelable.Creator<TabItem>() {
        @Override
        public TabItem createFromParcel(Parcel in) {
            return new TabItem(in);
        }

        @Override
        public TabItem[] newArray(int size) {
            return new TabItem[size];
        }
    };
}

/*
 * Describes one page to show: the class name to instantiate, its TabItem, an argument Bundle and
 * an optional page name, and lets it travel through a Parcel. writeToParcel and the private Parcel
 * constructor must handle the four fields in the same order (tabItem, className, argBundle,
 * pageName), because a Parcel is read back strictly in the order it was written.
 */
package com.dianping.base.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FragmentPage implements Parcelable {
    private String pageName;
    private String className;
    private TabItem tabItem;
    private Bundle argBundle;

    /**
     * Delegates with an empty page name, so pageName is not null after this constructor.
     */
    public FragmentPage(String className, TabItem tabItem, Bundle argBundle) {
        this(className, tabItem, argBundle, "");
    }

    public FragmentPage(String className, TabItem tabItem, Bundle argBundle, String pageName) {
        this.className = className;
        this.pageName = pageName;
        this.tabItem = tabItem;

        // A null argument Bundle is replaced with an empty one, so getArgBundle returns non-null
        // unless setArgBundle later stores null.
        if (argBundle != null) {
            this.argBundle = argBundle;
        } else {
            this.argBundle = new Bundle();
        }
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
    }

    public Bundle getArgBundle() {
        return argBundle;
    }

    public void setArgBundle(Bundle argBundle) {
        this.argBundle = argBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private FragmentPage(Parcel in) {
        // TabItem's class loader is passed so readParcelable can locate its CREATOR.
        tabItem = in.readParcelable(TabItem.class.getClassLoader());
        className = in.readString();
        argBundle = in.readBundle();
        pageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tabItem, flags);
        dest.writeString(className);
        dest.writeBundle(argBundle);
        dest.writeString(pageName);
    }

    public static final Parcelable.Creator<FragmentPage> CREATOR = new Parcelable.Creator<FragmentPage>() {
        @Override
        public FragmentPage createFromParcel(Parcel in) {
            return new FragmentPage(in);
        }

        @Override
        public FragmentPage[] newArray(int size) {
            return new FragmentPage[size];
        }
    };
}

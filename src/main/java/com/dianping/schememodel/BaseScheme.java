/*
 * Carries the parameters of a scheme link: string fields that can be filled from an Intent through
 * SchemeUtil, a list of jump URLs, and a Bundle of extra parcelable and array values. The string
 * fields and the jump list travel through a Parcel in a fixed order shared by writeToParcel and
 * the private Parcel constructor. The Bundle is not written to the parcel; it reaches an Intent
 * only through putExtras.
 */
package com.dianping.schememodel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.schememodel.tools.SchemeUtil;

import java.util.ArrayList;

public class BaseScheme implements Parcelable {

    public String apiUrl;

    public String utm;
    public String _marketingsource;

    public String pushmsgrowkey;

    public String backurl;

    public String textinfo;

    public String cityid;

    /**
     * Starts empty so the Parcel constructor has a list to read into, but resolveUri replaces it
     * with whatever SchemeUtil returns.
     */
    public ArrayList<String> jumpUrls = new ArrayList<String>();

    /**
     * Holds the values set by the put methods; it is never parceled, so it is lost when this
     * object goes through writeToParcel.
     */
    protected Bundle bundle = new Bundle();

    public BaseScheme() {

    }

    /**
     * With a null intent every string field stays null and jumpUrls stays empty.
     */
    public BaseScheme(Intent intent) {
        if (intent != null) {
            resolveUri(intent);
        }
    }

    /**
     * Only apiUrl is set, which is the value getSchemeUrl returns.
     */
    public BaseScheme(String schemeUrl) {
        apiUrl = schemeUrl;
    }

    public void putParcelable(String key, Parcelable value) {
        if (bundle != null) {
            bundle.putParcelable(key, value);
        }
    }

    public void putParcelableArray(String key, Parcelable[] value) {
        if (bundle != null) {
            bundle.putParcelableArray(key, value);
        }
    }

    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        if (bundle != null) {
            bundle.putParcelableArrayList(key, value);
        }
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        if (bundle != null) {
            bundle.putStringArrayList(key, value);
        }
    }

    public void putByteArray(String key, byte[] value) {
        if (bundle != null) {
            bundle.putByteArray(key, value);
        }
    }

    @SuppressWarnings({"TypeParameterUnusedInFormals", "unchecked"})
    public <T extends Parcelable> T getParcelable(String key) {
        if (bundle != null) {
            // The cast is unchecked, so a stored value of another type fails with
            // ClassCastException where the caller assigns it, not here.
            return (T) bundle.getParcelable(key);
        }
        return null;
    }

    public Parcelable[] getParcelableArray(String key) {
        if (bundle != null) {
            return bundle.getParcelableArray(key);
        }
        return null;
    }

    @SuppressWarnings({"TypeParameterUnusedInFormals", "unchecked"})
    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        if (bundle != null) {
            return bundle.getParcelableArrayList(key);

        }
        return null;
    }

    public byte[] getByteArray(String key) {
        if (bundle != null) {
            return bundle.getByteArray(key);
        }
        return null;
    }

    public ArrayList<String> getStringArrayList(String key) {
        if (bundle != null) {
            return bundle.getStringArrayList(key);
        }
        return null;
    }

    public void putExtras(Intent intent) {
        // Copies every entry of the bundle into the intent's extras; the intent must not be null.
        intent.putExtras(bundle);
    }

    public String getSchemeUrl() {
        return apiUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the reads in the private constructor field for field, or
        // values land in the wrong fields.
        parcel.writeString(apiUrl);
        parcel.writeString(utm);
        parcel.writeString(_marketingsource);
        parcel.writeString(pushmsgrowkey);
        parcel.writeString(backurl);
        parcel.writeString(textinfo);
        parcel.writeString(cityid);
        parcel.writeStringList(jumpUrls);
    }

    private BaseScheme(Parcel in) {
        apiUrl = in.readString();
        utm = in.readString();
        _marketingsource = in.readString();
        pushmsgrowkey = in.readString();
        backurl = in.readString();
        textinfo = in.readString();
        cityid = in.readString();
        // Fills the list made by the field initializer, which runs before this constructor body.
        in.readStringList(jumpUrls);
    }

    public static final Creator<BaseScheme> CREATOR = new Creator<BaseScheme>() {
        public BaseScheme createFromParcel(Parcel in) {
            return new BaseScheme(in);
        }

        public BaseScheme[] newArray(int size) {
            return new BaseScheme[size];
        }
    };

    /**
     * Reads only five fields; apiUrl, utm and _marketingsource stay null on this path.
     */
    private void resolveUri(Intent intent) {
        backurl = SchemeUtil.getStringParams(intent, "backurl");
        cityid = SchemeUtil.getStringParams(intent, "cityid");
        pushmsgrowkey = SchemeUtil.getStringParams(intent, "pushmsgrowkey");
        textinfo = SchemeUtil.getStringParams(intent, "textinfo");
        jumpUrls = SchemeUtil.getJumpUrlsFromH5(intent, "jumpurls");
    }
}

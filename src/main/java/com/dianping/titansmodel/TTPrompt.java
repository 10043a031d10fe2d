/*
 * Carries a boolean ret and a text string on top of the shared TTResult fields and moves them
 * through a Parcel or a JSONObject. The Parcel constructor must mirror writeToParcel's order:
 * inherited fields, ret, then text. CREATOR and JSON_CREATOR wrap the private and public
 * constructors.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPrompt extends TTResult {
    public boolean ret;
    public String text;

    public TTPrompt() {

    }

    /**
     * Reads in writeToParcel's order; the boolean comes back from its int form.
     */
    private TTPrompt(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        // Only an int of exactly 1 gives true; 0, or any other value, gives false.
        ret = in.readInt() == 1;
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeInt(ret ? 1 : 0);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTPrompt> CREATOR = new Parcelable.Creator<TTPrompt>() {

        @Override
        public TTPrompt createFromParcel(Parcel source) {
            return new TTPrompt(source);
        }

        @Override
        public TTPrompt[] newArray(int size) {
            return new TTPrompt[size];
        }

    };

    public TTPrompt(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // Null input leaves the fields unchanged. A missing "ret" reads as false and a missing
        // "text" as "".
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            ret = jsonObject.optBoolean("ret");
            text = jsonObject.optString("text");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // A null target is not handled, since only JSONException is caught. ret is written as a
        // JSON boolean, and a null text has its key removed.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("ret", ret);
            jsonObject.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresh object per call, so repeated calls do not share state.
     */
    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    /**
     * Delegates to the JSON constructor for TitansJSONUtil.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTPrompt> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPrompt>() {

        @Override
        public TTPrompt createFromJSON(JSONObject json) {
            return new TTPrompt(json);
        }

        @Override
        public TTPrompt[] newArray(int size) {
            return new TTPrompt[size];
        }

    };
}

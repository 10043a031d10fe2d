/*
 * Holds the business info attached to an analytics event in three string maps (common keys, custom
 * keys, A/B test keys) plus an optional channel name. Callers fill it through the put methods,
 * merge instances with update, and writeToMap flattens it into the map handed to the statistics
 * channel, nesting custom and A/B test entries as JSON objects.
 */
package com.dianping.diting;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DTUserInfo implements Cloneable {

    private static final String KEY_CUSTOM = "custom";
    private static final String KEY_ABTEST = "abtest";

    // 用户业务信息
    private HashMap<String, String> mCommonInfo = new HashMap<>();
    // 用户自定义信息
    private HashMap<String, String> mCustomInfo = new HashMap<>();
    // abtest信息
    private HashMap<String, String> mABTestInfo = new HashMap<>();
    // 指定Info信息上报的通道
    private String mChannel = null;

    /**
     * Copies the three maps into new HashMaps so later puts on either instance do not affect the
     * other; the channel string is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        DTUserInfo info = null;
        try {
            info = (DTUserInfo) super.clone();
            info.mCommonInfo = new HashMap<>(this.mCommonInfo);
            info.mCustomInfo = new HashMap<>(this.mCustomInfo);
            info.mABTestInfo = new HashMap<>(this.mABTestInfo);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    public void put(DTInfoKeys commonKey, String value) {
        if (commonKey.isCustom()) {
            putCustom(commonKey.toString(), value);
        } else {
            // A null value removes the key instead of storing null, e.g. put(POI_ID, null) drops
            // poi_id.
            if (value == null) {
                mCommonInfo.remove(commonKey.toString());
            } else {
                mCommonInfo.put(commonKey.toString(), value);
            }
        }
    }

    public void putCustom(String customKey, String value) {
        if (value == null) {
            mCustomInfo.remove(customKey);
        } else {
            mCustomInfo.put(customKey, value);
        }
    }

    public void putABTest(String abTestKey, String value) {
        if (value == null) {
            mABTestInfo.remove(abTestKey);
        } else {
            mABTestInfo.put(abTestKey, value);
        }
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getIndex() {
        return mCommonInfo.get(DTInfoKeys.SECTION_INDEX.toString());
    }

    /**
     * 写入dist，业务信息按原始格式写入，自定义信息和abtest信息转为JSON对象写入
     */
    public void writeToMap(@NonNull Map<String, Object> dist) {
        // Common entries go in flat first; the custom and abtest objects are put afterwards, so
        // they replace any same-named common entry, and an empty map adds no key.
        dist.putAll(mCommonInfo);
        if (!mCustomInfo.isEmpty()) {
            dist.put(KEY_CUSTOM, mapToJSON(mCustomInfo));
        }

        if (!mABTestInfo.isEmpty()) {
            dist.put(KEY_ABTEST, mapToJSON(mABTestInfo));
        }
    }

    public void update(DTUserInfo info) {
        if (info != null) {
            // An empty or null incoming channel keeps the current one; for map entries the
            // incoming value wins on duplicate keys.
            if (!TextUtils.isEmpty(info.mChannel)) {
                mChannel = info.mChannel;
            }

            mCommonInfo.putAll(info.mCommonInfo);
            mCustomInfo.putAll(info.mCustomInfo);
            mABTestInfo.putAll(info.mABTestInfo);
        }
    }

    private static JSONObject mapToJSON(Map<String, String> src) {
        JSONObject jObject = new JSONObject();
        if (src != null) {
            for (Map.Entry<String, String> entry : src.entrySet()) {
                // A failing entry is logged and skipped so the remaining entries are still copied.
                try {
                    jObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jObject;
    }
}

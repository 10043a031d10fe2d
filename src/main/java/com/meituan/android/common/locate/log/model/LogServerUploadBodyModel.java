/*
 * Builds the outer request body: the already-serialized inner JSON goes in as the string value of
 * "message", beside fixed "code" and "key" fields. Because the value is a string, the inner JSON
 * is escaped inside it, not nested as an object. getJson returns null if building fails.
 */
package com.meituan.android.common.locate.log.model;

import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogServerUploadBodyModel {
    /**
     * code: ...,
     * key: ...,
     * message: 上传内容的json字符串
     */

    private String code = "YOUR_LOG_CODE";
    private String key = "YOUR_LOG_KEY";
    private String message;

    public LogServerUploadBodyModel(String message) {
        this.message = message;
    }

    public String getJson() {
        JSONObject holder = new JSONObject();
        String json;
        try {
            holder.putOpt("code", code);
            holder.putOpt("key", key);
            holder.putOpt("message", message);
            json = holder.toString();
        } catch (JSONException e) {
            LogUtils.log(getClass(), e);
            json = null;
        }
        return json;
    }


}

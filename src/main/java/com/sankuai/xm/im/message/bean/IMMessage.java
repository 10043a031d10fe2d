/*
 * Base message that adds a resend counter used by the retry logic and a helper that merges
 * key-value pairs into the inherited JSON extension string.
 */
package com.sankuai.xm.im.message.bean;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息基类
 *
 * 记录最基本的消息内容
 *
 */
public class IMMessage extends Message {

    // 以下字段为内部重试使用
    private int mRetries = 0; // 重试次数

    public int getRetries() {
        return mRetries;
    }

    public IMMessage setRetries(int mRetries) {
        this.mRetries = mRetries;
        return this;
    }

    /**
     * 扩展字段追加
     * @param ext 扩展字段
     */
    public void appendExtension(Map<String, Object> ext) {
        // A null or empty map leaves the extension untouched.
        if (ext != null && !ext.isEmpty()) {
            try {
                // Starts from the existing extension when it is non-empty, and equal keys are
                // overwritten, e.g. {"a":1} plus a=2, b=3 becomes {"a":2,"b":3}.
                JSONObject extObj =
                        TextUtils.isEmpty(mExtension) ? new JSONObject() : new JSONObject(mExtension);
                for (Map.Entry<String, Object> item : ext.entrySet()) {
                    extObj.put(item.getKey(), item.getValue());
                }
                mExtension = extObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝消息体内容
     * @param message 目标消息体
     */
    public void copyTo(IMMessage message){
        super.copyTo(message);
        // The retry count is copied so that the copy continues from the same count.
        message.mRetries = mRetries;
    }
}

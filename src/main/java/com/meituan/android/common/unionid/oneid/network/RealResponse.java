package com.meituan.android.common.unionid.oneid.network;

import com.google.gson.JsonElement;

/**
 * JSON answer of the OneId service: code 0 on success, a message, and the data.
 */
public class RealResponse {
    public int code = -1;
    public String msg;
    public JsonElement data;

    @Override
    public String toString() {
        return "{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}

package com.meituan.epassport.modules.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the SMS and voice code sending calls; result 1 means the code was sent.
 */
public class SendSmsResult {
    @SerializedName("result")
    private int result;

    public int getResult() {
        return result;
    }
}

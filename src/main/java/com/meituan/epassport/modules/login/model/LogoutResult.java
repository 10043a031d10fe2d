package com.meituan.epassport.modules.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /bizapi/logout; result 1 means the token was revoked.
 */
public class LogoutResult {
    @SerializedName("result")
    private int result;

    public int getResult() {
        return result;
    }
}

// Sign-in SDK's JSON answer of the change calls (outside code, written from its callers): {"result": 1}.
package com.meituan.epassport.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * result 1 means the change was made.
 */
public class IntResult {
    @SerializedName("result")
    private int result;

    public int getResult() {
        return result;
    }
}

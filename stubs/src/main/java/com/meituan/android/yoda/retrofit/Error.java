// Verification SDK's JSON error body (outside code, written from its callers): {"code", "message", "requestCode"}.
package com.meituan.android.yoda.retrofit;

/**
 * Why a verification step failed.
 */
public class Error {
    public int code;
    public String message;
    public String requestCode;

    @Override
    public String toString() {
        return "Error{code=" + code + ", message='" + message + "', requestCode='" + requestCode + "'}";
    }
}

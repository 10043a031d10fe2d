// Sign-in SDK's JSON answer envelope (outside code, written from its callers): {"data": ..., "error": {...}}.
package com.meituan.epassport.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of every sign-in API call. It succeeded when it carries no error; a failed one
 * carries the error code and message, and for some codes a captcha token, the masked mobile or
 * the request code of the verification to run.
 */
public class BizApiResponse<T> {

    @SerializedName("data")
    private T data;

    @SerializedName("error")
    private Error error;

    public BizApiResponse(T data, Error error) {
        this.data = data;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * 0 for a successful answer.
     */
    public int getErrorCode() {
        return error == null ? 0 : error.getCode();
    }

    /**
     * The server's message, or defaultMsg when it gave none.
     */
    public String getErrorMsg(String defaultMsg) {
        if (error == null || TextUtils.isEmpty(error.getMessage())) {
            return defaultMsg;
        }
        return error.getMessage();
    }

    public static class Error {
        @SerializedName("code")
        private int code;
        @SerializedName("message")
        private String message;
        @SerializedName("captcha_v_token")
        private String captchaToken;
        @SerializedName("mask_mobile")
        private String maskMobile;
        @SerializedName("request_code")
        private String requestCode;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getCaptchaToken() {
            return captchaToken;
        }

        public String getMaskMobile() {
            return maskMobile;
        }

        public String getRequestCode() {
            return requestCode;
        }
    }
}

/*
 * Holds a response code and message; isSuccess uses integer division, so codes 200 to 299 pass
 * (204 / 100 = 2), and the no-argument constructor leaves code 0, which fails.
 */
package com.dianping.imagemanager.utils.uploadfile;

public class MSSUploadResult {

    private int responseCode;
    private String responseMsg;

    public MSSUploadResult() {
    }

    public MSSUploadResult(int code, String msg) {
        responseCode = code;
        responseMsg = msg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public boolean isSuccess() {
        return responseCode / 100 == 2;
    }

}

package com.meituan.epassport.network.errorhanding;

import android.text.TextUtils;

/**
 * A failed call as BizExceptionHandler classified it: the server's or a local error code and the
 * text to show.
 */
public class BizApiException extends Exception {

    private final int code;
    private String showMessage;

    public BizApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getShowMessage() {
        return showMessage;
    }

    /**
     * The text to show, or defaultMsg when there is none.
     */
    public String getShowMessage(String defaultMsg) {
        return TextUtils.isEmpty(showMessage) ? defaultMsg : showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }
}

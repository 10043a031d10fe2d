/*
 * Unchecked exception that carries a server error code and message, plus the captcha token, masked
 * mobile and request code that RxTransformer copies from the response. getErrorMsg and toastError
 * substitute ERP-specific texts for code 1001.
 */
package com.meituan.epassport.network.errorhanding;

import android.content.Context;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.ToastUtil;

public class ServerException extends RuntimeException {

    public int code;

    public String message;

    private String mCaptchaToken;

    private String requestCode;
    private String maskMobile;

    /**
     * The message is not passed to RuntimeException, so getMessage() returns null. Read the
     * message field or call getErrorMsg() instead.
     */
    public ServerException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getCaptchaToken() {
        return mCaptchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        mCaptchaToken = captchaToken;
    }

    public String getErrorMsg() {
        String errorMsg = message;
        // The text is replaced only when the message is null or has no '.', the code is 1001, and
        // both ERP mode and tenant display are on. A server message containing a dot is kept as
        // is.
        if (message == null || !message.contains(".")) {
            if (code == 1001) {
                if (AccountGlobal.INSTANCE.isERP() && BizThemeManager.THEME.isShowTenant()) {
                    errorMsg = "商户编号、账号或密码错误";
                }
            }
        }
        return errorMsg;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ServerException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", mCaptchaToken='" + mCaptchaToken + '\'' +
                ", maskMobile='" + maskMobile + '\'' +
                ", requestCode='" + requestCode + '\'' +
                '}';
    }

    public String toastError(Context context) {
        // With no context, nothing is shown and an empty string is returned.
        if (context == null) {
            return "";
        }
        String error = message;
        // Unlike getErrorMsg, this method ignores the tenant setting and the '.' check, so every
        // 1001 error in ERP mode gets the resource text.
        if (code == 1001) {
            if (AccountGlobal.INSTANCE.isERP()) {
                error = context.getString(R.string.biz_account_error_erp);
            }
        }
        ToastUtil.show(context, error);
        return error;
    }
}

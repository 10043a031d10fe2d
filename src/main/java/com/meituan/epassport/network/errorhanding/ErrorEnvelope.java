/*
 * Mutable holder describing one error: its class, whether it was consumed, an SDK version string,
 * a code and an accumulated message. toString prints each field on its own line.
 */
package com.meituan.epassport.network.errorhanding;

import android.support.annotation.Nullable;

public class ErrorEnvelope {
    private Class<?> errorClass;
    private boolean comsumed;
    private String sdkVersion;
    private int errorCode;
    private String errorMessage = "";

    @Override
    public String toString() {
        return "{\n errorClass=" + errorClass +
                "\n comsumed=" + comsumed +
                "\n sdkVersion='" + sdkVersion + '\'' +
                "\n errorCode=" + errorCode +
                "\n errorMessage='" + errorMessage + '\'' +
                "\n}";
    }

    public Class<?> getErrorClass() {
        return errorClass;
    }

    public void setErrorClass(Class<?> errorClass) {
        this.errorClass = errorClass;
    }

    public boolean isComsumed() {
        return comsumed;
    }

    public void setComsumed(boolean comsumed) {
        this.comsumed = comsumed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Messages accumulate: starting from "", setting "a" and then "b" yields "a_b". If the current
     * value is null or empty, the new value replaces it, so a null set first is overwritten by the
     * next call.
     */
    public void setErrorMessage(String errorMessage) {
        if (!isEmpty(this.errorMessage)) {
            this.errorMessage = this.errorMessage + "_" + errorMessage;
        }else {
            this.errorMessage = errorMessage;
        }
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }
}

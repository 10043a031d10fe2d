package com.meituan.epassport.modules.login.model;

/**
 * What every login input holds: the captcha typed on a retry and the account's part type.
 */
public class BaseLoginInfo {
    private CharSequence captcha;
    private int partType;

    public BaseLoginInfo() {
    }

    public BaseLoginInfo(CharSequence captcha, int partType) {
        this.captcha = captcha;
        this.partType = partType;
    }

    public CharSequence getCaptcha() {
        return captcha;
    }

    public void setCaptcha(CharSequence captcha) {
        this.captcha = captcha;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }
}

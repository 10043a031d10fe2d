/*
 * Mutable bean for an SMS-code login: the phone number, a numeric country code and the received
 * code. The five-argument constructor passes captcha and part type to the BaseLoginInfo
 * superclass.
 */
package com.meituan.epassport.modules.login.model;

public class MobileLoginInfo extends BaseLoginInfo {
    private CharSequence mobile;
    /**
     * Stored as an int, so leading zeros or a plus sign in typed input are not kept.
     */
    private int interCode;//国家代码
    private CharSequence smsCode;
    /**
     * Not set by either constructor; it stays false until setWaiMaiLogin is called.
     */
    private boolean isWaiMaiLogin;

    public MobileLoginInfo() {
    }

    public MobileLoginInfo(CharSequence mobile, int interCode, CharSequence smsCode, CharSequence captcha, int partType) {
        super(captcha, partType);
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

    public int getInterCode() {
        return interCode;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public CharSequence getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(CharSequence smsCode) {
        this.smsCode = smsCode;
    }

    public CharSequence getMobile() {
        return mobile;
    }

    public void setMobile(CharSequence mobile) {
        this.mobile = mobile;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }
}

/*
 * Mutable bean carrying a phone number and a numeric country code, with captcha and part type
 * handed to the BaseLoginInfo superclass. Unlike the other login info types, its mobile field is a
 * String rather than a CharSequence.
 */
package com.meituan.epassport.modules.login.model;

public class RetrieveInfo extends BaseLoginInfo {
    private String mobile;
    private int intercode;
    /**
     * No constructor sets this, so it is false until setWaiMaiLogin is called.
     */
    private boolean isWaiMaiLogin;

    public RetrieveInfo() {
    }

    public RetrieveInfo(String mobile, int intercode, CharSequence captcha, int partType) {
        super(captcha, partType);
        this.mobile = mobile;
        this.intercode = intercode;
    }


    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIntercode() {
        return intercode;
    }

    public void setIntercode(int intercode) {
        this.intercode = intercode;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }
}

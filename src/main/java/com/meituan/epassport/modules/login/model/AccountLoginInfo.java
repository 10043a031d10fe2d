/*
 * Holds the input of an account-and-password login form as a mutable bean. The six-argument
 * constructor hands captcha and part type to the BaseLoginInfo superclass and keeps the rest here.
 * The no-argument constructor leaves every field null, zero or false for the setters to fill.
 */
package com.meituan.epassport.modules.login.model;

public class AccountLoginInfo extends BaseLoginInfo {
    private CharSequence login;
    private CharSequence partKey;
    private CharSequence password;
    /**
     * Kept as an int rather than a boolean; the login presenter sends it as its decimal text under
     * "remember_password".
     */
    private int rememberPwd;
    /**
     * Neither constructor sets this, so it stays false until setWaiMaiLogin is called.
     */
    private boolean isWaiMaiLogin;

    public AccountLoginInfo() {
    }

    public AccountLoginInfo(CharSequence login, CharSequence partKey, CharSequence password, CharSequence captcha, int partType, int rememberPwd) {
        super(captcha, partType);
        this.login = login;
        this.partKey = partKey;
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    public int getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(int rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public CharSequence getPartKey() {
        return partKey;
    }

    public void setPartKey(CharSequence partKey) {
        this.partKey = partKey;
    }

    public CharSequence getLogin() {
        return login;
    }

    public void setLogin(CharSequence login) {
        this.login = login;
    }

    public CharSequence getPassword() {
        return password;
    }

    public void setPassword(CharSequence password) {
        this.password = password;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }
}

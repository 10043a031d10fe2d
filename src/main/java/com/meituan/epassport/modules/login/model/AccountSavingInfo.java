package com.meituan.epassport.modules.login.model;

/**
 * A remembered password of one account: the encrypted password (empty when it is not kept)
 * and the remember status.
 */
public class AccountSavingInfo {
    private String password;
    private int rememberPwd;

    public AccountSavingInfo(String password, int rememberPwd) {
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    public String getPassword() {
        return password;
    }

    public int getRememberPwd() {
        return rememberPwd;
    }
}

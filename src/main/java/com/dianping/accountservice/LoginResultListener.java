package com.dianping.accountservice;

/**
 * Hears once that the login a caller asked for succeeded.
 */
public interface LoginResultListener {

    void onLoginSuccess(AccountService sender);
}

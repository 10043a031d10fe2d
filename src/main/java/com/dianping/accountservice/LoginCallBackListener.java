/*
 * Callback pair reporting whether a login succeeded or was cancelled.
 */
package com.dianping.accountservice;

public interface LoginCallBackListener {
    void onLoginSuccessCallBack(AccountService accountService);

    void onLoginCancelCallBack(AccountService accountService);
}

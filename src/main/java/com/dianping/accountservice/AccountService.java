package com.dianping.accountservice;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;

import java.util.List;

/**
 * The service records the state of user info (login or not).
 */
public interface AccountService {
    public int id();

    public String token();

    public String newToken();

    public DPObject profile();

    public void login(LoginResultListener loginResult);

    /**
     * Variant of login that also takes a list of name-value pairs.
     */
    public void login(LoginResultListener loginResult, List<NameValuePair> addNvp);

    /**
     * Variant of onLogin that also takes a list of name-value pairs.
     */
    public void onLogin(LoginCallBackListener callBack, List<NameValuePair> addNvp);

    public void onLogin(LoginCallBackListener callBack);

    public void onRemoveLoginCallbackListener(LoginCallBackListener callBack);

    public void onSignup(LoginCallBackListener callBack);

    public void removeLoginResultListener();

    public void signup(LoginResultListener loginResult);

    public void logout();

    public void gotoModifyPassword();

    public void gotoModifyMobile();

    public void gotoThirdPartyBind();

    public void update(DPObject profile);

    /**
     * Registers a listener for account changes.
     *
     * @param listener to be added.
     */
    void addListener(AccountListener listener);

    /**
     * Removes a listener registered with addListener.
     *
     * @param listener to be removed.
     */
    void removeListener(AccountListener listener);
}

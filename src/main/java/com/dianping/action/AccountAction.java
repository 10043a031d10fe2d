/*
 * Defines the string action names used for account login and logout events.
 */
package com.dianping.action;

/**
 * 用户Action
 */
public class AccountAction {

    public static final String ACCOUNT_LOGIN = "com.dianping.account.login";

    public static final String ACCOUNT_LOGOUT = "com.dianping.account.logout";
}

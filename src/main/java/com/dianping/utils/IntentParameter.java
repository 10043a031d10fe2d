package com.dianping.utils;

/**
 * The broadcast actions an app uses for switching account, signing out and clearing the cache;
 * given to IntentUtils.initialize by the application.
 */
public interface IntentParameter {

    String getSwitchAccount();

    String getLogout();

    String getClearCache();
}

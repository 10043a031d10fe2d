package com.dianping.base.app;

/**
 * Hears the app going to the foreground (its first page started) and to the background (its
 * last page stopped).
 */
public interface ApplicationSwitchMonitor {

    void applicationEnterForeground();

    void applicationEnterBackground();
}

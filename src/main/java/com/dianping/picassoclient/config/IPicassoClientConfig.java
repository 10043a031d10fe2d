package com.dianping.picassoclient.config;

/**
 * The script client's settings from the server: how many requests make a batch, how long a batch
 * may wait, and whether script loading is degraded.
 */
public interface IPicassoClientConfig {

    int bundle();

    int interval();

    boolean degradeSwitch();

    void requestConfig();
}

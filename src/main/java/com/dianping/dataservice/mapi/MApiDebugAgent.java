package com.dianping.dataservice.mapi;

/**
 * Debug settings of the business API service: a proxy, substitute domains, and injected delay and
 * failures.
 */
public interface MApiDebugAgent {

    String proxy();

    int proxyPort();

    void setProxy(String proxy, int proxyPort);

    String switchDomain();

    void setSwitchDomain(String switchDomain);

    String mapiDomain();

    void setMapiDomain(String mapiDomain);

    /**
     * Milliseconds each request is held back.
     */
    long delay();

    void setDelay(long delay);

    /**
     * True makes about half of the requests fail.
     */
    boolean failHalf();

    void setFailHalf(boolean failHalf);

    /**
     * Makes the next count requests fail.
     */
    void addNextFail(int count);

    String newGADebugDomain();

    void setNewGADebugDomain(String newGADebugDomain);

    String userAgentDebug();

    void setUserAgentDebug(String userAgentDebug);

    String locateDebugDomain();

    void setLocateDebugDomain(String locateDebugDomain);

    String configDebugDomain();

    void setConfigDebugDomain(String configDebugDomain);

    String pushDebugDomain();

    void setPushDebugDomain(String pushDebugDomain);
}

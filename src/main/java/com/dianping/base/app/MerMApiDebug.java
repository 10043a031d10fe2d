/*
 * Holds the debug settings for the app's mapi network layer: a proxy host and port, a delay, a
 * fail-half flag, a fail counter, a user-agent override and a set of replacement domains. Each
 * value is a plain public field with a getter and setter, so it can be set through either, and
 * nothing is checked or cleared here. The service factory creates one lazily and reads the user
 * agent and most domain fields on each request. An empty or null domain there means that host is
 * left alone.
 */
package com.dianping.base.app;

import com.dianping.dataservice.mapi.MApiDebugAgent;

public class MerMApiDebug implements MApiDebugAgent{

    /**
     * The proxy host and port are meant to be set together through setProxy, which writes both in
     * one call.
     */
    public String proxy;
    public int proxyPort;
    public String switchDomain;
    public String mapiDomain;
    /**
     * Stored as given; no unit or range is applied here.
     */
    public long delay;
    public boolean failHalf;
    /**
     * Starts at 0 and only changes through addNextFail, which adds to it.
     */
    public int nextFail;
    /**
     * The factory puts each of these domains, when non-empty, in place of one fixed url prefix, so
     * a value needs its own trailing slash.
     */
    public String oneDebugDomain;
    public String twoDebugDomain;
    public String threeDebugDomain;
    public String fourDebugDomain;
    public String fiveDebugDomain;
    public String sixDebugDomain;
    /**
     * Unlike the other domains, this one is read through getWbcDebugDomain, and the factory calls
     * it by that name.
     */
    public String wbcDebugDomain;

    public String newGADebugDomain;
    public String locateDebugDomain;
    /**
     * When non-empty, the factory sends this in place of the environment's user agent.
     */
    public String userAgentDebug;
    public String configDebugDomain;
    public String pushDebugDomain;

    @Override
    public String proxy() {
        return proxy;
    }

    @Override
    public int proxyPort() {
        return proxyPort;
    }

    @Override
    public void setProxy(String proxy, int proxyPort) {
        this.proxy = proxy;
        this.proxyPort = proxyPort;
    }

    @Override
    public String switchDomain() {
        return switchDomain;
    }

    @Override
    public void setSwitchDomain(String switchDomain) {
        this.switchDomain = switchDomain;
    }

    @Override
    public String mapiDomain() {
        return mapiDomain;
    }

    @Override
    public void setMapiDomain(String mapiDomain) {
        this.mapiDomain = mapiDomain;
    }

    @Override
    public long delay() {
        return delay;
    }

    @Override
    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public boolean failHalf() {
        return failHalf;
    }

    @Override
    public void setFailHalf(boolean halfFail) {
        this.failHalf = halfFail;
    }

    @Override
    public void addNextFail(int count) {
        this.nextFail += count;
    }

    public String oneDebugDomain() {
        return oneDebugDomain;
    }

    public void setOneDebugDomain(String oneDebugDomain) {
        this.oneDebugDomain = oneDebugDomain;
    }

    public String twoDebugDomain() {
        return twoDebugDomain;
    }

    public void setTwoDebugDomain(String twoDebugDomain) {
        this.twoDebugDomain = twoDebugDomain;
    }

    public String threeDebugDomain() {
        return threeDebugDomain;
    }

    public void setThreeDebugDomain(String threeDebugDomain) {
        this.threeDebugDomain = threeDebugDomain;
    }

    public String fourDebugDomain() {
        return fourDebugDomain;
    }

    public void setFourDebugDomain(String fourDebugDomain) {
        this.fourDebugDomain = fourDebugDomain;
    }

    public String fiveDebugDomain() {
        return fiveDebugDomain;
    }

    @Override
    public String newGADebugDomain() {
        return newGADebugDomain;
    }

    @Override
    public void setNewGADebugDomain(String newGADebugDomain) {
        this.newGADebugDomain = newGADebugDomain;
    }

    @Override
    public String userAgentDebug() {
        return userAgentDebug;
    }

    @Override
    public void setUserAgentDebug(String userAgentDebug) {
        this.userAgentDebug = userAgentDebug;
    }

    public void setFiveDebugDomain(String fiveDebugDomain) {
        this.fiveDebugDomain = fiveDebugDomain;
    }

    public String sixDebugDomain() {
        return sixDebugDomain;
    }

    public void setSixDebugDomain(String sixDebugDomain) {
        this.sixDebugDomain = sixDebugDomain;
    }

    public String getWbcDebugDomain() {
        return wbcDebugDomain;
    }

    public void setWbcDebugDomain(String wbcDebugDomain) {
        this.wbcDebugDomain = wbcDebugDomain;
    }

    @Override
    public String locateDebugDomain() {
        return locateDebugDomain;
    }

    @Override
    public void setLocateDebugDomain(String locateDebugDomain) {
        this.locateDebugDomain = locateDebugDomain;
    }

    @Override
    public String configDebugDomain() {
        return configDebugDomain;
    }

    @Override
    public void setConfigDebugDomain(String configDebugDomain) {
        this.configDebugDomain = configDebugDomain;
    }

    @Override
    public String pushDebugDomain() {
        return pushDebugDomain;
    }

    @Override
    public void setPushDebugDomain(String pushDebugDomain) {
        this.pushDebugDomain = pushDebugDomain;
    }
}

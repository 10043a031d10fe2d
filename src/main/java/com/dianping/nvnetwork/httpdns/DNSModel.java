/*
 * Holds one host's resolved addresses as parsed from configuration: a host name, its IP list and
 * an interval value. A model counts as valid only when the host is non-empty and the list has at
 * least one entry.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import java.util.List;

public class DNSModel {
    private String host;
    private List<String> ips;
    private long intervalTime;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(host) && isIPValid();
    }

    private boolean isIPValid() {
        return ips != null && !ips.isEmpty();
    }


    public void setIp(List<String> ip) {
        this.ips = ip;
    }

    public List<String> getIp() {
        return ips;
    }


    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

}

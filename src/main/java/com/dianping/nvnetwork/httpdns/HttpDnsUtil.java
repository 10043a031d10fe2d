/*
 * Provides static entry points for the HTTP DNS package. Connection creation is delegated to the
 * HttpDNSCenter singleton, and the host whitelist written by HttpDNSLuban is held here for
 * readers. A shared SSL session cache is created from the NVLinker context on first use.
 */
package com.dianping.nvnetwork.httpdns;

import android.net.SSLSessionCache;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpDnsUtil {

    private static volatile SSLSessionCache cache;
    /**
     * Copy-on-write, so readers can iterate while a new config replaces the contents; a null
     * argument to the setter leaves the list as is.
     */
    private static List<String> whiteHostList = new CopyOnWriteArrayList<>();

    public static HttpURLConnection getURLConnection(String url, HostnameVerifier hostnameVerifier) throws IOException {
        return (HttpURLConnection) HttpDNSCenter.instance().getURLConnection(url, hostnameVerifier);
    }

    public static void setHttpDnsWhiteHostList(List<String> whiteHosts) {
        if (whiteHosts != null) {
            whiteHostList.clear();
            whiteHostList.addAll(whiteHosts);
        }
    }

    /**
     * 获取httpdns白名单
     */
    public static List<String> getHttpDnsWhiteHostList() {
        // Returns the live list rather than a copy, so later config updates show through it.
        return whiteHostList;
    }

    public static HttpURLConnection getURLConnection(String url, HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) throws IOException {
        return (HttpURLConnection)HttpDNSCenter.instance().getURLConnection(url, hostnameVerifier, sslSocketFactory);
    }

    /**
     * Returns null until a context exists; once created, the cache is reused.
     */
    static SSLSessionCache getSessionCache() {
        if (NVLinker.getContext() != null && cache == null) {
            cache = new SSLSessionCache(NVLinker.getContext());
        }

        return cache;
    }
}

/*
 * Opens a URLConnection for a URL, asking HttpDNSLuban for a model of the lower-cased host when
 * HTTP DNS is supported. With a valid model the URL is rebuilt on the model's first IP, and the
 * connection sends the original host in its Host header; otherwise the URL is opened as given. The
 * caller's hostname verifier and socket factory are then set on any HTTPS connection.
 */
package com.dianping.nvnetwork.httpdns;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens connections, going to an IP from the HTTP DNS table when the host has one. Such a
 * connection keeps the host in the Host header and checks the certificate against it.
 */
public class HttpDNSCenter {

    private static volatile HttpDNSCenter instance;

    /**
     * Double-checked locking on the volatile field, so only one instance is created even under
     * concurrent first calls.
     */
    public static HttpDNSCenter instance() {
        if (instance == null) {
            synchronized (HttpDNSCenter.class) {
                if (instance == null) {
                    instance = new HttpDNSCenter();
                }
            }
        }
        return instance;
    }

    public URLConnection getURLConnection(String url, HostnameVerifier hostnameVerifier) throws IOException {
        return getURLConnection(url, hostnameVerifier, null);
    }

    /**
     * A malformed url throws MalformedURLException, a kind of IOException, before any lookup.
     */
    public URLConnection getURLConnection(String url, HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) throws IOException {
        URL u = new URL(url);
        String host = u.getHost();
        DNSModel model = null;
        if (HttpDNSLuban.instance().isSupportedHttpDNS() && host != null) {
            model = HttpDNSLuban.instance().getDNSModel(host.toLowerCase());
        }
        URLConnection connection;
        if (model != null && model.isValid()) {
            // Keeps the port as parsed, so a URL with none keeps -1 and the protocol default
            // applies; getFile keeps both path and query.
            connection = new URL(u.getProtocol(), model.getIp().get(0), u.getPort(), u.getFile()).openConnection();
            connection.setRequestProperty("Host", host);
            // A verifier passed by the caller wins; NVVerifier for the original host is used only
            // when none is given.
            if (connection instanceof HttpsURLConnection && hostnameVerifier == null) {
                hostnameVerifier = new NVVerifier(host);
            }
        } else {
            connection = u.openConnection();
        }
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            if (hostnameVerifier != null) {
                https.setHostnameVerifier(hostnameVerifier);
            }
            if (sslSocketFactory != null) {
                https.setSSLSocketFactory(sslSocketFactory);
            }
        }
        return connection;
    }
}

/*
 * Checks server certificates against a fixed business host instead of the address actually
 * connected to, handing that host to the platform's default verifier.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NVVerifier implements HostnameVerifier {

    public String peerhost;

    public NVVerifier(String host){
        peerhost = host;
    }

    //用业务域名而非实际连接的地址校验证书
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(peerhost, session);
    }

    @Override
    public boolean equals(Object obj) {
        // Two verifiers are equal only when both have non-empty, identical hosts; an empty host
        // never equals anything, itself included.
        if (TextUtils.isEmpty(peerhost) || !(obj instanceof NVVerifier)) {
            return false;
        }

        String peerhost0 = ((NVVerifier)obj).peerhost;
        return TextUtils.isEmpty(peerhost0) ? false : peerhost.equals(peerhost0);
    }
}

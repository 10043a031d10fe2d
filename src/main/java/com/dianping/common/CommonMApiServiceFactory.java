/*
 * Builds the network service and its provider, leaving tokens, user agent, app id and the debug
 * URL rewrite to subclasses. getMApiService returns a DefaultMApiService whose request hook works
 * differently in debug builds. There it sets the network layer's injected failure rate and delay
 * from the debug agent, rewrites the URL through hackRequest, and routes through an HTTP proxy
 * when one is configured. In release builds the request goes to the default handling.
 * getMApiServiceProvider returns a provider of monitoring, config and identity values and of the
 * default header list, to which any headers from getDefaultHeaders are appended.
 */
package com.dianping.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DpIdManager;
import com.dianping.app.Environment;
import com.dianping.app.IMApiServiceFactory;
import com.dianping.app.StatisticManager;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.util.TextUtils;
import com.meituan.android.common.statistics.Statistics;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class CommonMApiServiceFactory implements IMApiServiceFactory {

    /**
     * Returns a new service on each call. The hook reads the debug agent at request time, so
     * changed debug settings apply to the next request without rebuilding the service.
     */
    @Override
    public DefaultMApiService getMApiService(final Context context) {
        return new DefaultMApiService(context) {
            @Override
            protected Request transferRequest(Request rawRequest) {
                // The debug path does not call super.transferRequest, so none of the default
                // request handling runs for debug requests.
                if (Environment.isDebug()) {
                    // The debug agent gives only an on/off choice, mapped to a 50 or 0 percent
                    // error rate. Writing 0 explicitly clears a rate left over from an earlier
                    // request.
                    if (CommonMApiServiceFactory.this.getMApiDebugAgent().failHalf()) {
                        NVGlobal.debugErrorPercent(50);
                    } else {
                        NVGlobal.debugErrorPercent(0);
                    }
                    // The cast to int truncates the agent's delay value before it is handed to the
                    // network layer.
                    NVGlobal.debugDelay((int) CommonMApiServiceFactory.this.getMApiDebugAgent().delay());

                    // hackRequest supplies the URL the request is rebuilt with. It must not return
                    // null, because contains is called on the result below.
                    String url = CommonMApiServiceFactory.this.hackRequest(rawRequest);

                    Log.i("MJJ", "after url --->> " + url);

                    // A proxy is built only when the host is non-empty and the port is positive.
                    // For example, host "" or port 0 leaves proxy null, and that null is what the
                    // builder receives.
                    String proxyHost = CommonMApiServiceFactory.this.getMApiDebugAgent().proxy();
                    int proxyPort = CommonMApiServiceFactory.this.getMApiDebugAgent().proxyPort();

                    Proxy proxy = null;
                    if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                        InetSocketAddress proxyAdress = new InetSocketAddress(proxyHost, proxyPort);
                        proxy = new Proxy(Proxy.Type.HTTP, proxyAdress);
                    }

                    Request customRequest;
                    if (url.contains("ppe.")) {
                        customRequest = rawRequest.newBuilder().url(url).proxy(proxy).sslSocketFactory(SSLInfo.sslSocketFactory).hostnameVerifier(SSLInfo.trustAllHostnameVerifier).build();
                    } else {
                        customRequest = rawRequest.newBuilder().url(url).proxy(proxy).build();
                    }
                    return customRequest;
                } else {
                    return super.transferRequest(rawRequest);
                }
            }
        };
    }

    /**
     * Called on every debug-build request. It returns the URL string the outgoing request is
     * rebuilt with.
     */
    public abstract String hackRequest(Request rawRequest);

    /**
     * userAgent() is read once and captured here, so a later change does not reach providers
     * already built. Token values, by contrast, are fetched on each call.
     */
    @Override
    public MApiServiceProvider getMApiServiceProvider(final Context context, final ConfigService tunnelConfigProxy) {
        final String userAgent = userAgent();
        MApiServiceProvider provider = new MApiServiceProvider() {
            @Override
            public int monitorServiceAppId() {
                return getNetSdkAppId();
            }

            @Override
            public String monitorServiceUrl() {
                return "http://203.0.113.10/broker-service/api/batch?";
            }

            @Override
            public ConfigService configService() {
                return tunnelConfigProxy;
            }

            @Override
            public String token() {
                return getToken(context);
            }

            @Override
            public String newToken() {
                return getNewToken(context);
            }

            @Override
            public SharedPreferences debugSharedPreferences() {
                return context.getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
            }

            @Override
            public String unionid() {
                return StatisticManager.getInstance().getUnionId();
            }

            @Override
            public String dpid(boolean shouldGenerate) {
                return DpIdManager.getInstance().getDpid(shouldGenerate);
            }

            @Override
            public List<NameValuePair> defaultHeaders() {
                List<NameValuePair> headers = new ArrayList<NameValuePair>(7);
                headers.add(new BasicNameValuePair("User-Agent", userAgent));
                headers.add(new BasicNameValuePair("pragma-os", userAgent));
                headers.add(new BasicNameValuePair("pragma-device", Environment.imei()));
                headers.add(new BasicNameValuePair("pragma-uuid", Environment.uuid()));
                headers.add(new BasicNameValuePair("pragma-unionid", Statistics.getUnionId()));
                if (dpid(true) != null) {
                    headers.add(new BasicNameValuePair("pragma-dpid", dpid()));
                }
                if (token() != null) {
                    headers.add(new BasicNameValuePair("pragma-token", token()));
                }
                if (newToken() != null) {
                    headers.add(new BasicNameValuePair("pragma-newtoken", newToken()));
                }
                // Subclass headers go after the built-in ones. A null return adds nothing, and
                // headers whose names repeat a built-in name are not filtered out.
                List<NameValuePair> defaultheaders = getDefaultHeaders();
                if (defaultheaders != null) {
                    for (NameValuePair nameValuePair : defaultheaders)
                        headers.add(nameValuePair);
                }
                return headers;
            }
        };

        return provider;
    }

    /**
     * Default hook that returns null, meaning no extra headers.
     */
    public List<NameValuePair> getDefaultHeaders() {
        return null;
    }


    public abstract String getToken(Context context);

    public abstract String getNewToken(Context context);

    /**
     * Reported through the provider's monitorServiceAppId.
     */
    public abstract int getNetSdkAppId();

    public abstract String userAgent();


    private static class SSLInfo {

        private static SSLSocketFactory sslSocketFactory = createSSLSocketFactory();

        private static TrustAllHostnameVerifier trustAllHostnameVerifier = new TrustAllHostnameVerifier();

    }


    /**
     * 创建SSLSocketFactory
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()},
                    new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sSLSocketFactory;
    }

    private static class TrustAllManager implements
            X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

}

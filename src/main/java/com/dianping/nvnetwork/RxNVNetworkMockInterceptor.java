/*
 * When mocking is on in debug mode, rewrites each non-image request to point at a mock server,
 * keeping the original host and scheme in headers, and can also swap the tunnel address through
 * NVGlobal. instance() lazily creates one shared object; mock() toggles the flag and setMockUrl
 * changes the target for every later request.
 */
package com.dianping.nvnetwork;

import rx.Observable;

public class RxNVNetworkMockInterceptor implements RxInterceptor {

    private static final String TUNNEL_MOCK_IP = "10.72.197.200";
    private static final int TUNNEL_MOCK_PORT = 8000;
    private static String MOCK_URL = "http://mock-server.example";

    private static volatile RxNVNetworkMockInterceptor instance = null;

    boolean mock;

    public static RxNVNetworkMockInterceptor instance() {
        // In this double-checked locking, the volatile field lets the second null check inside the
        // lock see an instance published by another thread.
        if (instance == null) {
            synchronized (RxNVNetworkMockInterceptor.class) {
                if (instance == null) {
                    instance = new RxNVNetworkMockInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<Response> intercept(RxInterceptor.RxChain chain) {
        Request req = chain.request();
        if (NVGlobal.debug() && mock) {
            req = mockRequest(req);
            return chain.proceed(req);
        }
        return chain.proceed(req);
    }

    Request mockRequest(Request originalReq) {
        Request hookReq = originalReq;
        try {


            // A request that already carries MKOriginHost is left unchanged, so a request passing
            // through twice is not rewritten again.
            if (hookReq.headers() == null || !hookReq.headers().containsKey("MKOriginHost")) {

                String url = hookReq.url();

                int start = url.indexOf("://");
                int end = url.indexOf('/', start + 3);
                if (end < 0) {
                    end = url.length();
                }

                String scheme = url.substring(0, start);
                String oH = url.substring(start + 3, end);
                String newUrl = url.substring(Math.min(end + 1, url.length()));
                String prefix = newUrl.split("\\?")[0];

                // Images are not redirected to the mock server
                if (!prefix.endsWith(".jpg") && !prefix.endsWith(".png")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(MOCK_URL).append(MOCK_URL.endsWith("/") ? "" : Character.valueOf('/')).append(newUrl);
                    hookReq = originalReq.newBuilder().url(sb.toString())
                            .addHeaders("MKOriginHost", oH)
                            .addHeaders("MKScheme", scheme)
                            .addHeaders("MKUnionId", NVGlobal.unionid()).ipUrl(null).build();


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hookReq;
    }

    public void mock(boolean b) {
        mock(b, true);
    }

    public void mock(boolean b, boolean mockTunnel) {
        // Acts only when the flag changes, so a repeated call with the same value leaves the debug
        // tunnel address untouched even if mockTunnel differs.
        if (mock != b) {
            mock = b;
            if (mockTunnel) {
                if (b) {
                    NVGlobal.debugTunnelAddress(TUNNEL_MOCK_IP, TUNNEL_MOCK_PORT);
                } else {
                    NVGlobal.debugTunnelAddress(null, 0);
                }
            }
        }
    }

    public void setMockUrl(String url) {
        MOCK_URL = url;
    }
}

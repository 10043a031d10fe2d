/*
 * Rewrites the scheme, host and port of each outgoing OkHttp request to the values held in the
 * static SCHEME and HOST fields, which every instance shares and which can be set from outside.
 * Before each rewrite, interceptHost may overwrite both fields: once SCHEME is set to something
 * other than null or "http", the account's part type chooses one of two https hosts. If either
 * field is empty, the request is passed on unchanged.
 */
package com.meituan.epassport.network.interceptor;

import android.text.TextUtils;

import com.meituan.epassport.constants.AccountGlobal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK动态bizHost
 */

public class BizHostInterceptor implements Interceptor {

    public static String SCHEME;    // 记录当前网络环境使用的请求协议，http or https
    public static String HOST;      // 记录当前网络环境使用的请求host

    /**
     * Part types 10, 11, 12 and 13 are routed to PROTECT_EPASSPORT_URL, and any other value is
     * routed to NORMAL_EPASSPORT_URL.
     */
    private static final int[] PROTECT_PART_TYPE = new int[]{10, 11, 12, 13};

    private static final String NORMAL_EPASSPORT_URL = "epassport.meituan.com";
    private static final String PROTECT_EPASSPORT_URL = "epassport.dianping.com";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oriRequest = chain.request();
        interceptHost();
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(SCHEME)) {
            return chain.proceed(oriRequest);
        }
        // HOST may carry a port ("127.0.0.1:8080", as setHost leaves it), so it is parsed first.
        HttpUrl hostUrl = HttpUrl.get(SCHEME + "://" + HOST);
        // Only host, port and scheme are replaced, so the path, query and fragment of the original
        // URL are kept.
        HttpUrl newUrl = chain.request().url().newBuilder().host(hostUrl.host()).port(hostUrl.port()).scheme(SCHEME).build();
        Request newRequest = oriRequest.newBuilder().url(newUrl).build();
        return chain.proceed(newRequest);
    }

    private boolean isBeta() {
        // A null SCHEME counts as beta. Until something sets SCHEME to a value other than "http",
        // no host switching happens, and while SCHEME stays null, intercept forwards the original
        // request untouched.
        return (SCHEME == null || SCHEME.equals("http"));
    }

    /**
     * 切换bizhost：非beta环境下，普通身份使用{@link #NORMAL_EPASSPORT_URL}；
     * 属于PROTECT_PART_TYPE的身份使用{@link #PROTECT_EPASSPORT_URL}
     */
    private void interceptHost() {
        if (isBeta()) {
            return;
        }
        int partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        for (int sensitiveType : PROTECT_PART_TYPE) {
            if (partType == sensitiveType) {
                HOST = PROTECT_EPASSPORT_URL;
                SCHEME = "https";
                return;
            }
        }
        HOST = NORMAL_EPASSPORT_URL;
        SCHEME = "https";
    }
}

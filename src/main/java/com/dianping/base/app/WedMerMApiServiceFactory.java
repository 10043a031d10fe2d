/*
 * Supplies this app's network settings to the shared mapi service layer: the user-agent string,
 * the SDK app id, the account tokens and a debug agent. getMApiDebugAgent creates the debug agent
 * lazily and keeps it in a field. hackRequest reads that agent's domain settings to point each
 * outgoing URL's host at a debug host, so it changes nothing until the agent exists. When a
 * rewrite happens, hackRequest also tags the request with origin headers.
 */
package com.dianping.base.app;

import android.content.Context;
import android.os.Build;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.common.CommonMApiServiceFactory;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;
import com.dianping.utils.DPDomainUtils;

import java.util.HashMap;

public class WedMerMApiServiceFactory extends CommonMApiServiceFactory {
    final String DOMAIN_DP_MAPI = "http://mapi.dianping.com/";
    final String DOMAIN_DP_MAPI1 = "http://m.api.dianping.com/";
    final String DOMAIN_DP_API = "http://m.api.dianping.com/";
    final String DOMAIN_DP = "http://m.dianping.com/";
    final String DOMAIN_DP_P = "http://api.p.dianping.com/";
    final String DOMAIN_DP_KF = "http://kf.dianping.com/";
    final String DOMAIN_MP_API = "http://e.dianping.com/";
    final String DOMAIN_MP_MAPI = "http://apie.dianping.com/";
    final String DOMAIN_MP_MAPI1 = "http://api.e.dianping.com/";
    final String DOMAIN_DP_LOCATION = "http://l.api.dianping.com/";
    /**
     * Null until getMApiDebugAgent first runs; while null, hackRequest returns every URL unchanged
     * and adds no headers.
     */
    MerMApiDebug wedmerMApiDebug;

    /**
     * When debugging is active, maps the request's host onto the configured debug domain
     * and, when it does, adds the origin headers.
     */
    @Override
    public String hackRequest(Request request) {
        String url = request.url();
        // Starts as the original URL, so an unmatched host or an empty domain setting leaves the
        // request untouched.
        String newUrl = url;
        if (wedmerMApiDebug != null) {
            if (!TextUtils.isEmpty(wedmerMApiDebug.locateDebugDomain)) {
                if (url.startsWith("https://l.api.dianping.com/"))
                    newUrl = url.replace("https://l.api.dianping.com/", wedmerMApiDebug.locateDebugDomain);
                else if (url.startsWith("http://l.api.dianping.com/"))
                    newUrl = url.replace("http://l.api.dianping.com/", wedmerMApiDebug.locateDebugDomain);
            }
            if (!TextUtils.isEmpty(wedmerMApiDebug.switchDomain)) {
                if (url.startsWith("https://m.api.dianping.com/"))
                    newUrl = url.replace("https://m.api.dianping.com/", wedmerMApiDebug.switchDomain);
                else if (url.startsWith("http://m.api.dianping.com/"))
                    newUrl = url.replace("http://m.api.dianping.com/", wedmerMApiDebug.switchDomain);
            }

            // Besides its own host, this block also takes plain-http m.api URLs, overriding
            // switchDomain for them, but not https ones.
            if (!TextUtils.isEmpty(wedmerMApiDebug.mapiDomain)) {
                if (url.startsWith("https://mapi.dianping.com/"))
                    newUrl = url.replace("https://mapi.dianping.com/", wedmerMApiDebug.mapiDomain);
                else if (url.startsWith("http://mapi.dianping.com/"))
                    newUrl = url.replace("http://mapi.dianping.com/", wedmerMApiDebug.mapiDomain);
                else if (url.startsWith("http://m.api.dianping.com/"))
                    newUrl = url.replace("http://m.api.dianping.com/", wedmerMApiDebug.mapiDomain);
            }

            if (!TextUtils.isEmpty(wedmerMApiDebug.oneDebugDomain)) {
                if (url.startsWith("https://m.dianping.com/"))
                    newUrl = url.replace("https://m.dianping.com/", wedmerMApiDebug.oneDebugDomain);
                else if (url.startsWith("http://m.dianping.com/"))
                    newUrl = url.replace("http://m.dianping.com/", wedmerMApiDebug.oneDebugDomain);
            }

            if (!TextUtils.isEmpty(wedmerMApiDebug.twoDebugDomain)) {
                if (url.startsWith("https://api.p.dianping.com/"))
                    newUrl = url.replace("https://api.p.dianping.com/", wedmerMApiDebug.twoDebugDomain);
                else if (url.startsWith("http://api.p.dianping.com/"))
                    newUrl = url.replace("http://api.p.dianping.com/", wedmerMApiDebug.twoDebugDomain);
            }
            if (!TextUtils.isEmpty(wedmerMApiDebug.threeDebugDomain) && (url.startsWith("https://kf.dianping.com/") ||
                    url.startsWith("http://kf.dianping.com/"))) {
                if (url.startsWith("https://kf.dianping.com/"))
                    newUrl = url.replace("https://kf.dianping.com/", wedmerMApiDebug.threeDebugDomain);
                else if (url.startsWith("http://kf.dianping.com/"))
                    newUrl = url.replace("http://kf.dianping.com/", wedmerMApiDebug.threeDebugDomain);
            }

            if (!TextUtils.isEmpty(wedmerMApiDebug.fourDebugDomain)) {
                if (url.startsWith("https://e.dianping.com/"))
                    newUrl = url.replace("https://e.dianping.com/", wedmerMApiDebug.fourDebugDomain);
                else if (url.startsWith("http://e.dianping.com/"))
                    newUrl = url.replace("http://e.dianping.com/", wedmerMApiDebug.fourDebugDomain);
            }

            if (!TextUtils.isEmpty(wedmerMApiDebug.fiveDebugDomain)) {
                if (url.startsWith("https://apie.dianping.com/"))
                    newUrl = url.replace("https://apie.dianping.com/", wedmerMApiDebug.fiveDebugDomain);
                else if (url.startsWith("http://apie.dianping.com/"))
                    newUrl = url.replace("http://apie.dianping.com/", wedmerMApiDebug.fiveDebugDomain);
                else if (url.startsWith("http://api.e.dianping.com/"))
                    newUrl = url.replace("http://api.e.dianping.com/", wedmerMApiDebug.fiveDebugDomain);
            }

            // These headers mark a request whose domain was rewritten; the network layer's mock
            // redirect takes a request with them as already redirected, and sends the others to
            // the mock server.
            HashMap<String, String> headers = new HashMap<>();
            // Taken from request.url(), which this method has not changed, so it records the host
            // as it was before any rewrite.
            headers.put("MKOriginHost", DPDomainUtils.getUrlWithoutQueryAndScheme(request.url()));
            headers.put("MKScheme", "https");
            headers.put("MKUnionId", Environment.uuid());
            // Same id that getNetSdkAppId returns; change both together.
            headers.put("MKAppID", "6");
            // This comparison is the only sign that a block matched; the headers are built every
            // time but attached only on a rewrite.
            if (!newUrl.equals(url)) {
                request.addHeaders(headers);
            }
            // Logs the final URL of every request while the debug agent exists, whether it was
            // rewritten or not.
            Log.e(newUrl);
        }
        return newUrl;
    }

    @Override
    public String userAgent() {
        // Publishes the string to Environment before returning it, so code reading Environment
        // sees the same user agent; the string is built twice here.
        Environment.setMapiUserAgent(mapiUserAgent());
        return mapiUserAgent();
    }

    /**
     * Builds a string shaped "MApi 1.1 (<package> <versionName> <source> <source2>; Android
     * <release>)"; e.g. package "com.a", version "1.0", null source, source2 "x" on Android 9
     * gives "MApi 1.1 (com.a 1.0 common x; Android 9)".
     */
    public static String mapiUserAgent() {
        String mapiUAStr = "";
        // mapiUAStr is always empty at this point, so the string is rebuilt on every call.
        if (TextUtils.isEmpty(mapiUAStr)) {
            StringBuilder sb = new StringBuilder("MApi 1.1 (");
            try {
                Context c = MerApplication.instance();
                sb.append(c.getPackageName()).append(" ").append(Environment.versionName());
            } catch (Exception e) {
                // Uses a fixed package name with the version code if getting the application or
                // its version name throws; the next try still appends the source and platform
                // parts.
                sb.append("com.dianping.dpposwed " + Environment.versionCode());
            }
            try {
                String source = Environment.source();
                if (source != null)
                    sb.append(" ").append(source);
                else
                    sb.append(" common");
                sb.append(" ").append(Environment.source2());
                sb.append("; Android ").append(Build.VERSION.RELEASE).append(")");
                mapiUAStr = sb.toString();
            } catch (Exception e) {
                // Any failure in this block discards everything built so far, including the
                // package part, and uses this fixed string with only the Android release filled
                // in.
                mapiUAStr = "MApi 1.1 (com.dianping.dpposwed 5.7.0 common null; Android " + Build.VERSION.RELEASE + ")";
            }
        }

        return mapiUAStr;
    }

    @Override
    public int getNetSdkAppId() {
        // Matches the "MKAppID" header value that hackRequest sends.
        return 6;
    }

    @Override
    public String getToken(Context context) {
        // Both token methods read the same account-service value, so the old and the new token are
        // always identical.
        return DPApplication.instance().accountService().edper();
    }

    @Override
    public String getNewToken(Context context) {
        return DPApplication.instance().accountService().edper();
    }

    @Override
    public MApiDebugAgent getMApiDebugAgent() {
        // Created on the first call and reused afterwards; this call is what turns on
        // hackRequest's URL rewriting.
        if (wedmerMApiDebug == null) {
            wedmerMApiDebug = new MerMApiDebug();
        }
        return wedmerMApiDebug;
    }

}

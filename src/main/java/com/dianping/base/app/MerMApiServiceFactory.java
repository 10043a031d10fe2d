/*
 * Supplies the app's identity to the shared mapi service factory: user agent, net SDK app id,
 * account tokens and a debug agent. hackRequest first signs each request whose body is not a
 * ChainInputStream. When a debug agent exists, it then maps known production url prefixes onto the
 * configured debug domains and adds routing headers. It returns the rewritten url string. The
 * debug agent is created only on the first getMApiDebugAgent call, and until then both userAgent
 * and hackRequest behave as if no debugging is set.
 */
package com.dianping.base.app;

import android.content.Context;

import com.dianping.app.Environment;
import com.dianping.common.CommonMApiServiceFactory;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.nvnetwork.Request;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.ChainInputStream;
import com.dianping.util.TextUtils;
import com.dianping.utils.ApiModelTools;
import com.dianping.utils.DPDomainUtils;

import java.util.HashMap;

public class MerMApiServiceFactory extends CommonMApiServiceFactory {

    /**
     * Null until getMApiDebugAgent runs, so each reader checks for null first.
     */
    MerMApiDebug merMApiDebug;

    @Override
    public String userAgent() {

        // A null agent or an empty override both fall through to the environment's user agent.
        if (merMApiDebug != null && !TextUtils.isEmpty(merMApiDebug.userAgentDebug())) {
            return merMApiDebug.userAgentDebug();
        }

        return Environment.mapiUserAgent();
    }

    @Override
    public String hackRequest(Request request) {
        // Requests whose body is a ChainInputStream skip signing and go on unsigned.
        if (!(request.input() instanceof ChainInputStream)) {
            try {
                // The signed copy takes the request's place, so the headers added below land on
                // it; if signing throws, the trace is printed and the unsigned request is used.
                Request signedRequest = ApiModelTools.signRequestForBabel(request);
                signedRequest.addHeaders(ApiModelTools.addSiua());
                request = signedRequest;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String url = request.url();
        // Each rule is matched against the original url; the last match wins
        String debugUrl = url;

        if (merMApiDebug != null) {

            // Only the leading prefix is rewritten; any later occurrences in the path or query
            // are kept as they are.
            if (!TextUtils.isEmpty(merMApiDebug.locateDebugDomain())
                    && url.startsWith("https://l.api.host.example/")) {
                debugUrl = merMApiDebug.locateDebugDomain() + url.substring("https://l.api.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.switchDomain())
                    && url.startsWith("https://m.api.host.example/")) {
                debugUrl = merMApiDebug.switchDomain() + url.substring("https://m.api.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.mapiDomain())
                    && url.startsWith("https://mapi.host.example/")) {
                debugUrl = merMApiDebug.mapiDomain() + url.substring("https://mapi.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.oneDebugDomain())
                    && url.startsWith("https://m.host.example/")) {
                debugUrl = merMApiDebug.oneDebugDomain() + url.substring("https://m.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.twoDebugDomain())
                    && url.startsWith("https://api.p.host.example/")) {
                debugUrl = merMApiDebug.twoDebugDomain() + url.substring("https://api.p.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.threeDebugDomain())
                    && url.startsWith("https://kf.host.example/")) {
                debugUrl = merMApiDebug.threeDebugDomain() + url.substring("https://kf.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.fourDebugDomain())
                    && url.startsWith("https://e.host.example/")) {
                debugUrl = merMApiDebug.fourDebugDomain() + url.substring("https://e.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.fiveDebugDomain())
                    && url.startsWith("https://apie.host.example/")) {
                debugUrl = merMApiDebug.fiveDebugDomain() + url.substring("https://apie.host.example/".length());
            }
            if (!TextUtils.isEmpty(merMApiDebug.getWbcDebugDomain())
                    && url.startsWith("https://api.e.host.example/")) {
                debugUrl = merMApiDebug.getWbcDebugDomain() + url.substring("https://api.e.host.example/".length());
            }
            // These headers are added whenever a debug agent exists, even if no prefix matched.
            // MKOriginHost comes from request.url(), the address before rewriting.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("MKOriginHost", DPDomainUtils.getUrlWithoutQueryAndScheme(request.url()));
            headers.put("MKScheme", "https");
            headers.put("MKUnionId", Environment.uuid());
            headers.put("MKAppID", "3");//写死的
            request.addHeaders(headers);
        }

        // Only the returned string carries the rewrite; this method does not change the request's
        // url.
        return debugUrl;
    }

    @Override
    public int getNetSdkAppId() {
        // Same value as the MKAppID header sent in debug mode.
        return 3;
    }

    @Override
    public String getToken(Context context) {
        // Reads the token from the shared account service for this context.
        return DefaultAccountService.getInstance(context).token();
    }

    @Override
    public String getNewToken(Context context) {
        return DefaultAccountService.getInstance(context).newToken();
    }

    @Override
    public MApiDebugAgent getMApiDebugAgent() {
        // Creates the agent on first use and returns that same instance afterwards.
        if (merMApiDebug == null) {
            merMApiDebug = new MerMApiDebug();
        }
        return merMApiDebug;
    }
}

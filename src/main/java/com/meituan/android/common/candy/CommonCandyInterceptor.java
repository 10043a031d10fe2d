/*
 * Chooses a CandyUtils signing path by HTTP method and returns the signed URI, or the original URI
 * when signing yields null.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class CommonCandyInterceptor extends BaseCandyInterceptor {


    /**
     * A header map holding Content-Encoding is built only when contentEncoding is non-null;
     * otherwise null is passed. The method is matched case-insensitively, and anything other than
     * POST or GET, such as PUT, goes through candyProcessorOther with the body.
     */
    public URI getRequestSignature(Context context, String method, URI uri, String userAgent, String contentEncoding, String contentType, byte[] postData) {
        Map<String, String> headers = null;
        if (contentEncoding != null) {
            headers = new HashMap<String, String>();
            headers.put("Content-Encoding", contentEncoding);
        }
        URI targetUri = null;
        if (method.equalsIgnoreCase("post")) {//post
            targetUri = CandyUtils.candyProcessorPost(context, uri, postData, userAgent, contentType, null, headers, version, filter);
        } else if (method.equalsIgnoreCase("get")) { //get
            targetUri = CandyUtils.candyProcessorGet(context, uri, userAgent, contentType, headers, version, filter);
        } else {
            targetUri = CandyUtils.candyProcessorOther(context, uri, postData, userAgent, contentType, null, method, headers, version, filter);
        }
        if (targetUri != null) {
            return targetUri;
        } else {
            return uri;
        }
    }
}

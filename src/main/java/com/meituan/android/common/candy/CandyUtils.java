/*
 * The three entry points differ only in the method and in whether a body and original headers are
 * passed; each calls process, which wraps the arguments in an anonymous CandyBaseMaterial, sets
 * the method, key and merged headers on it, and asks CandyPreprocessor for the signed URI. Any
 * throwable from signing becomes null.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a request: builds its material and runs CandyPreprocessor. Returns null when signing is
 * not possible (for example without the native library), so callers keep the unsigned URI.
 */
class CandyUtils {
    /**
     * Every request signed here uses this one signature key name, whatever its method.
     */
    private static final String SIGNATURE_KEY = "mtguard";

    static URI candyProcessorPost(Context context, URI uri, byte[] postData, String userAgent, String contentType,
            Map<String, String> headers, Map<String, String> originalHeaders, CandyVersion version, IWhiteListFilter filter) {
        return process(context, uri, "POST", postData, userAgent, contentType, headers, originalHeaders, version, filter);
    }

    /**
     * GET passes no body and no original headers, so only headers reach the merged map.
     */
    static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
            Map<String, String> headers, CandyVersion version, IWhiteListFilter filter) {
        return process(context, uri, "GET", null, userAgent, contentType, headers, null, version, filter);
    }

    static URI candyProcessorOther(Context context, URI uri, byte[] postData, String userAgent, String contentType,
            Map<String, String> headers, String method, Map<String, String> originalHeaders, CandyVersion version,
            IWhiteListFilter filter) {
        return process(context, uri, method, postData, userAgent, contentType, headers, originalHeaders, version, filter);
    }

    private static URI process(Context context, final URI uri, final String method, final byte[] postData,
            final String userAgent, final String contentType, Map<String, String> headers,
            Map<String, String> originalHeaders, final CandyVersion version, final IWhiteListFilter filter) {
        // A null context or URI returns null at once, the same as a failed signing.
        if (context == null || uri == null) return null;
        CandyBaseMaterial material = new CandyBaseMaterial() {
            @Override
            public String getUserAgent() {
                return userAgent;
            }

            @Override
            public byte[] getPostContent() {
                return postData;
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            // Only a method named "POST", in any letter case, counts as a post; a PUT with a body
            // sent through candyProcessorOther reports false here.
            @Override
            protected boolean isPost() {
                return "POST".equalsIgnoreCase(method);
            }

            // The material is given no basic-auth credentials.
            @Override
            protected String getBasicAuthPassWD() {
                return null;
            }

            @Override
            protected String getBasicAuthUserName() {
                return null;
            }

            @Override
            protected URI getFinalUri() {
                return uri;
            }

            @Override
            protected CandyVersion _getVersion() {
                return version;
            }

            @Override
            protected IWhiteListFilter _getFilter() {
                return filter;
            }
        };
        material.setHttpMethod(method);
        material.setSignatureKey(SIGNATURE_KEY);
        // Headers are put after originalHeaders, so headers win on a shared key: if both hold
        // "User-Agent", the value from headers is kept. The merged map is new, so neither caller
        // map is handed to the material.
        Map<String, String> all = new HashMap<String, String>();
        if (originalHeaders != null) all.putAll(originalHeaders);
        if (headers != null) all.putAll(headers);
        material.setHeaders(all);
        // Catching Throwable also turns errors such as UnsatisfiedLinkError, raised when the
        // native library is absent, into a null result.
        try {
            return new CandyPreprocessor(material).getRequestUri(context);
        } catch (Throwable e) {
            return null;
        }
    }
}

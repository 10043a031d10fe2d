/*
 * Getters for everything the request signature is computed from: the URI and its parts,
 * credentials, signature key, version, method, headers, user agent, body and content type.
 */
package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

/**
 * What a request signature is computed from.
 */
public interface CandyOriginalMaterial {

    String getScheme();

    String getHost();

    int getPort();

    String getPath();

    String getPass();

    String getUser();

    String getSignatureKey();

    CandyVersion getVersion();

    String getHttpMethod();

    URI getOriginalUri();

    Map<String, String> getOriginalHeaders();

    String getUserAgent();

    byte[] getPostContent();

    String getContentType();
}

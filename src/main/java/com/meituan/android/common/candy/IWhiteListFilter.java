package com.meituan.android.common.candy;

import java.net.URI;

/**
 * Picks the signature version for a URI; null keeps the interceptor's version.
 */
public interface IWhiteListFilter {
    CandyVersion filter(URI uri);
}

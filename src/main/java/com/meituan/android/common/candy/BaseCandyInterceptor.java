package com.meituan.android.common.candy;

/**
 * The signature version and version filter an interceptor signs with.
 */
public abstract class BaseCandyInterceptor {
    protected CandyVersion version = CandyVersion.Ver1_0;
    protected IWhiteListFilter filter;

    public void setVersion(CandyVersion version) {
        if (version != null) this.version = version;
    }

    public void setFilter(IWhiteListFilter filter) {
        this.filter = filter;
    }
}

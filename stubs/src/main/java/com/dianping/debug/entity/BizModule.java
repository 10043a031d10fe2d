// Stand-in for the debug panel's business module: a domain key with the domain the debug panel points it at.
package com.dianping.debug.entity;

public class BizModule {

    private final String domainKey;
    private final String currentDomain;

    public BizModule(String domainKey, String currentDomain) {
        this.domainKey = domainKey;
        this.currentDomain = currentDomain;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public String getCurrentDomain() {
        return currentDomain;
    }
}

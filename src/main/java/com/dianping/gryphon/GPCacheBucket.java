package com.dianping.gryphon;

/**
 * The kinds of cached files; each is kept in its own DPCache category, subFolder.
 */
public enum GPCacheBucket {
    DEFAULT("gpcache_default"),
    JS_RESOURCE("gpcache_js_resource");

    public final String subFolder;

    GPCacheBucket(String subFolder) {
        this.subFolder = subFolder;
    }
}

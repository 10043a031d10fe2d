package com.dianping.picasso;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The script url of each Picasso module, as the module config names them.
 */
public class PicassoModuleMapping {

    private static final PicassoModuleMapping INSTANCE = new PicassoModuleMapping();

    private final ConcurrentHashMap<String, String> urls = new ConcurrentHashMap<>();

    public static PicassoModuleMapping getInstance() {
        return INSTANCE;
    }

    public void setPicassoUrl(String moduleName, String url) {
        urls.put(moduleName, url);
    }

    public String getPicassoUrl(String moduleName) {
        return urls.get(moduleName);
    }
}

/*
 * Keeps one shared instance that decides whether URLs are rewritten from http to https, using an
 * on/off switch and a list of exempt URLs.
 */
package com.dianping;

import java.util.ArrayList;
import java.util.List;

public class BabelManager {

    private boolean isHttps = false;
    private List<String> mBlackList = new ArrayList<String>();

    private BabelManager() {

    }

    public void setUseHttps(boolean useHttps) {
        this.isHttps = useHttps;
    }

    /**
     * Null or empty input keeps the current list; otherwise the caller's list object is held
     * directly.
     */
    public void setBlackList(List<String> list) {
        if (list != null && list.size() > 0) {
            mBlackList = list;
        }
    }

    public static BabelManager getInstance() {
        return ApiManagerHandler.instance;
    }

    public String getHttpsUrl(String url) {
        // An exempt URL must match the whole string exactly.
        if (mBlackList.contains(url)) {
            return url;
        }
        if (isHttps) {
            // Replaces every "http:" in the string, not just the scheme.
            return url.replace("http:", "https:");
        } else {
            return url;
        }
    }

    private static class ApiManagerHandler {
        private static BabelManager instance = new BabelManager();
    }

}

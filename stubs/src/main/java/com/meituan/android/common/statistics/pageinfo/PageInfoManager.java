// Stand-in for the statistics SDK's page registry: PageInfo by page key, and the current and previous page.
package com.meituan.android.common.statistics.pageinfo;

import java.util.HashMap;
import java.util.Map;

public class PageInfoManager {
    private static final PageInfoManager INSTANCE = new PageInfoManager();

    private final Map<String, PageInfo> pages = new HashMap<String, PageInfo>();
    private String currentKey;
    private String previousKey;

    public static PageInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized PageInfo getPageInfo(String key) {
        return key == null ? null : pages.get(key);
    }

    /**
     * Returns the page's record, creating it on first use.
     */
    public synchronized PageInfo obtainPageInfo(String key) {
        PageInfo info = pages.get(key);
        if (info == null) {
            info = new PageInfo(key);
            pages.put(key, info);
        }
        return info;
    }

    public synchronized void removePageInfo(String key) {
        pages.remove(key);
    }

    /**
     * Makes the page current; the page that was current becomes the previous one.
     */
    public synchronized void setCurrentPage(String key) {
        if (key != null && !key.equals(currentKey)) {
            previousKey = currentKey;
            currentKey = key;
        }
    }

    public synchronized PageInfo getCurrentPageInfo() {
        return currentKey == null ? null : pages.get(currentKey);
    }

    public synchronized PageInfo getPreviousPageInfo() {
        return previousKey == null ? null : pages.get(previousKey);
    }
}

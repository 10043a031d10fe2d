// Stand-in for the statistics SDK's page record: the cid, category and labels of one page.
package com.meituan.android.common.statistics.pageinfo;

import java.util.HashMap;
import java.util.Map;

public class PageInfo {
    private final String key;
    private String cid;
    private String refCid;
    private String category;
    private String requestId;
    private String refRequestId;
    private final Map<String, Object> valLab = new HashMap<String, Object>();

    public PageInfo(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public synchronized String getCid() {
        return cid;
    }

    public synchronized void setCid(String cid) {
        this.cid = cid;
    }

    public synchronized String getRefCid() {
        return refCid;
    }

    public synchronized void setRefCid(String refCid) {
        this.refCid = refCid;
    }

    public synchronized String getCategory() {
        return category;
    }

    public synchronized void setCategory(String category) {
        this.category = category;
    }

    public synchronized String getRequestId() {
        return requestId;
    }

    public synchronized void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public synchronized String getRefRequestId() {
        return refRequestId;
    }

    public synchronized void setRefRequestId(String refRequestId) {
        this.refRequestId = refRequestId;
    }

    /**
     * A copy, so callers can change it freely.
     */
    public synchronized Map<String, Object> getValLab() {
        return new HashMap<String, Object>(valLab);
    }

    public synchronized void addValLab(Map<String, Object> lab) {
        if (lab != null) valLab.putAll(lab);
    }

    public synchronized void clearValLab() {
        valLab.clear();
    }
}

// Stand-in for the statistics SDK's channel: one business line's writer that turns page and module events into queued EventInfo.
package com.meituan.android.common.statistics.channel;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventLevel;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;

import java.util.HashMap;
import java.util.Map;

public class Channel {
    private final String mName;

    public Channel(String name) {
        mName = name;
    }

    public String getChannelName() {
        return mName;
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.PV, null, cid, valLab, 0);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.PD, null, cid, valLab, 0);
    }

    public void writeAutoPageView(String pageInfoKey, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.PV, null, null, valLab, 2);
    }

    public void writeAutoPageDisappear(String pageInfoKey, Map<String, Object> valLab) {
        write(pageInfoKey, EventName.PD, null, null, valLab, 2);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.MV, bid, cid, valLab, 0);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.MC, bid, cid, valLab, 0);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.ME, bid, cid, valLab, 0);
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.BO, bid, cid, valLab, 0);
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(pageInfoKey, EventName.BP, bid, cid, valLab, 0);
    }

    /**
     * Module events without a cid take the page's.
     */
    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModelView(pageInfoKey, bid, valLab, null);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModelClick(pageInfoKey, bid, valLab, null);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModelEdit(pageInfoKey, bid, valLab, null);
    }

    /**
     * Writes an event built by the caller, against the current page.
     */
    public void writeEvent(EventInfo eventInfo) {
        writeEvent(null, eventInfo);
    }

    public void writeEvent(String pageInfoKey, EventInfo eventInfo) {
        if (eventInfo == null) return;
        fillPage(pageInfoKey, eventInfo);
        Statistics.report(mName, eventInfo);
    }

    private void write(String pageInfoKey, EventName nm, String bid, String cid, Map<String, Object> valLab, int isAuto) {
        EventInfo info = new EventInfo();
        info.nm = nm;
        info.val_bid = bid;
        info.val_cid = cid;
        info.val_lab = valLab == null ? null : new HashMap<String, Object>(valLab);
        info.isAuto = isAuto;
        // Page events go out with the next batch; module events too unless the config asks otherwise.
        info.level = EventLevel.NORMAL;
        fillPage(pageInfoKey, info);
        Statistics.report(mName, info);
    }

    /**
     * An empty cid is taken from the page; the request ids and reference page come from it too.
     */
    private static void fillPage(String pageInfoKey, EventInfo info) {
        PageInfo page = pageInfoKey == null ? PageInfoManager.getInstance().getCurrentPageInfo()
                : PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        if (page == null) return;
        if (info.val_cid == null || info.val_cid.length() == 0) info.val_cid = page.getCid();
        if (info.val_ref == null) info.val_ref = page.getRefCid();
        if (info.req_id == null) info.req_id = page.getRequestId();
        if (info.category == null) info.category = page.getCategory();
    }
}

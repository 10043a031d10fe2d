/*
 * Collects one statistics event through chained setters and sends it to the statistics channel; a
 * builder from createGA is filled with cid, bid and labels, then writeClick stamps the name,
 * action and time before writing it.
 */
package com.dianping.wedmer.utils;

import android.app.Activity;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.HashMap;

/**
 * Builds one statistics event of a page (cid) and element (bid) with labels, then writes it.
 */
public class WedGABuilder {

    private final EventInfo event = new EventInfo();

    private WedGABuilder(Activity activity) {
        event.val_lab = new HashMap<String, Object>();
        if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
            event.val_ref = activity.getIntent().getData().getHost();
        }
    }

    public static WedGABuilder createGA(Activity activity) {
        return new WedGABuilder(activity);
    }

    public WedGABuilder setCid(String cid) {
        event.val_cid = cid;
        return this;
    }

    public WedGABuilder setBid(String bid) {
        event.val_bid = bid;
        return this;
    }

    public WedGABuilder addValLab(String key, String value) {
        event.val_lab.put(key, value);
        return this;
    }

    /**
     * Writes the event as a click.
     */
    public void writeClick() {
        event.nm = EventName.CLICK;
        event.val_act = "click";
        event.tm = System.currentTimeMillis();
        Statistics.getChannel().writeEvent(event);
    }
}

/*
 * Monitor service that reports the stored "dpid" preference as its union id, using app id 3 unless
 * another is passed in.
 */
package com.dianping.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.monitor.impl.BaseMonitorService;

public class DefaultMonitorService extends BaseMonitorService {
    final SharedPreferences prefs;
    
    public DefaultMonitorService(final Context context) {
        super(context, 3);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public DefaultMonitorService(final Context context, final int appId) {
        super(context, appId);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    protected String getUnionid() {
        final String dpid = prefs.getString("dpid", null);
        // A missing dpid is reported as "" rather than null.
        return dpid == null ? "" : dpid;
    }
}

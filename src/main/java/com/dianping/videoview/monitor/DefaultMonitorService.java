/*
 * Gives the video module a concrete BaseMonitorService, passing the context, app id and optional
 * version name straight to the base class.
 */
package com.dianping.videoview.monitor;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

/**
 * 
 * @description 默认的统计类
 */
public class DefaultMonitorService extends BaseMonitorService {

    /**
     * (context, appId)构造
     */
    public DefaultMonitorService(Context context, int appId) {
        super(context, appId);
    }

    /**
     * (context, appId, versionName)构造
     */
    public DefaultMonitorService(Context context, int appId, String versionName) {
        super(context, appId, versionName);
    }

    /**
     * Always supplies null as the union id.
     */
    @Override
    protected String getUnionid() {
        return null;
    }

}

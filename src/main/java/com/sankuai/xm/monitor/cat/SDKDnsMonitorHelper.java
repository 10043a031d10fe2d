/*
 * Binds the DNS monitor to the SDK's CAT service, so each periodic DNS result is uploaded through
 * SDKCatMonitorService.getInstance().
 */
package com.sankuai.xm.monitor.cat;

import android.content.Context;

/**
 * SDK使用的DNS监控，上报到SDK的CAT监控服务
 */
public class SDKDnsMonitorHelper extends BaseDNSMonitorHelper {

    public SDKDnsMonitorHelper(Context context) {
        super(context);
    }

    @Override
    public BaseCATMonitorService getCatService() {
        return SDKCatMonitorService.getInstance();
    }
}

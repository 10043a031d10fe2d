/*
 * Reports location results to a monitoring service. A single monitor is built on first use with
 * the application context and the app id, and identifies the device by its dpid. Each event is
 * sent as one record with a result code and a type.
 */
package com.dianping.locationservice.impl286.monitor;

import android.content.Context;

import com.dianping.app.DPApplication;
import com.dianping.locationservice.impl286.constants.GeoKey;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.util.DeviceUtils;

public class LocationMonitorService extends BaseMonitorService {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_PERMISSION_DENIED = 101;
    public static final int CODE_SDK_LOCATE_FAIL = 102;//sdk定位失败
    public static final int CODE_SDK_NULL_BUNDLE = 103;//sdk回调返回 Bundle为空
    public static final int CODE_SDK_INVALID_COORD = 104;//sdk返回经纬度非法
    public static final int CODE_SDK_TIME_OUT = 105;
    private static MonitorService monitorService;

    public LocationMonitorService(Context context) {
        super(context, GeoKey.getAppId());
    }

    @Override
    protected String getUnionid() {
        return DeviceUtils.dpid();
    }

    /**
     * The monitor is created on the first call and reused after that.
     */
    public static void event(int code, int type, String extra) {
        if (monitorService == null) {
            monitorService = new LocationMonitorService(DPApplication.instance());
        }

        // The code, the type and the extra text are sent under the fixed name "dplocate".
        monitorService.pv4(0, "dplocate", 0, 1, code, 0, 0, type, null, extra, 100);
    }
}

/*
 * Provides the SDK's single CAT monitor service. create builds it once with a CAT project ID
 * derived from the app ID and its own SDKDnsMonitorHelper, then opens monitoring; getInstance
 * returns it. getInstance throws until create has run, and later create calls are ignored even if
 * they pass a different app ID.
 */
package com.sankuai.xm.monitor.cat;

import android.content.Context;

public class SDKCatMonitorService extends BaseCATMonitorService {
    protected static SDKCatMonitorService mInstance;

    private SDKCatMonitorService(Context context, short appId) {
        super(context, getCatIdByAppid(appId), new SDKDnsMonitorHelper(context));
    }

    public static void create(Context context, short appId) {
        if (mInstance == null) {
            mInstance = new SDKCatMonitorService(context, appId);
            // openMonitor sets the shared static mMonitor back to true, so monitoring is on after
            // creation even if it had been closed before.
            mInstance.openMonitor();
        }
    }

    public static SDKCatMonitorService getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("BaseCATMonitorService does't init!");
        }
        return mInstance;
    }

    /**
     * 根据APPID获取CATID
     */
    private static int getCatIdByAppid(short appId) {
        int catId = CATConst.CAT_ELEPHANT_SDK;//默认一个catid
        // App IDs 1 and 2 both map to CAT_XMPP. An unlisted ID such as 9 falls back to
        // CAT_ELEPHANT_SDK (91), while 3 gives CAT_WAIMAI (11).
        switch (appId) {
            case 1:
            case 2:
                catId = CATConst.CAT_XMPP;
                break;
            case 3:
                catId = CATConst.CAT_WAIMAI;
                break;
            case 4:
                catId = CATConst.CATWAIMAI_BIZ;
                break;
            case 5:
                catId = CATConst.CAT_HOTEL;
                break;
            case 6:
                catId = CATConst.CAT_HOTEL_BIZ;
                break;
            case 7:
                catId = CATConst.CAT_MEITUAN;
                break;
            case 8:
                catId = CATConst.CAT_MEITUAN_BIZ;
                break;
            case 14:
                catId = CATConst.CAT_BANMA;
                break;
            case 17:
                catId = CATConst.CAT_BANMA_ZHONGBAO;
                break;
            case 18:
                catId = CATConst.CAT_DIANPING_BIZ;
                break;
            case 19:
                catId = CATConst.CAT_DIANPING_SHOUYIREN;
                break;
            case 21:
                catId = CATConst.CAT_DIANPING;
                break;
            case 22:
                catId = CATConst.CAT_HOTEL_TRIP_BIZ;
                break;
            case 23:
                catId = CATConst.CAT_HOTEL_MINSU;
                break;
        }
        return catId;
    }

}

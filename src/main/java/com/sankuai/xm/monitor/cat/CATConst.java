/*
 * Shared constants of the CAT monitoring code: report field keys, the CAT project IDs that
 * SDKCatMonitorService picks from the app ID, and the tunnel values sent by pv3 and uploadDNS.
 */
package com.sankuai.xm.monitor.cat;

public class CATConst {
    //URL
    public static final String URL = "url";
    //响应时间
    public static final String RESPONSE_TIME = "time";
    //上传速度
    public static final String UPLOAD_SPEED = "speed";

    //CAT上报字段
    public static final String API = "api";
    public static final String CODE = "code";
    public static final String HTTP_CODE = "http_code";
    public static final String REQUEST_SIZE = "request_size";
    public static final String RESPONSE_SIZE = "response_size";

    /**
     * CAT project IDs. SDKCatMonitorService.getCatIdByAppid maps app IDs to these and falls back
     * to CAT_ELEPHANT_SDK.
     */
    public static final int CATWAIMAI_BIZ = 15;
    public static final int CAT_WAIMAI = 11;
    //点评
    public static final int CAT_DIANPING = 1;
    //酒店
    public static final int CAT_HOTEL = 61;
    //点评商户
    public static final int CAT_DIANPING_BIZ = 18;
    //美团
    public static final int CAT_MEITUAN = 10;
    //美团商户
    public static final int CAT_MEITUAN_BIZ = 43;
    //酒店商户
    public static final int CAT_HOTEL_BIZ = 22;
    public static final int CAT_HOTEL_TRIP_BIZ = 59;

    public static final int CAT_BANMA = 16;
    public static final int CAT_BANMA_ZHONGBAO = 17;
    public static final int CAT_XMPP = 41;
    public static final int CAT_ELEPHANT_SDK = 91;

    //民宿
    public static final int CAT_HOTEL_MINSU = 64;
    //点评收银
    public static final int CAT_DIANPING_SHOUYIREN = 28;

    static class CATunnel {
        static final int HTTP = 0;
        static final int HTTPS = 8;
    }

}

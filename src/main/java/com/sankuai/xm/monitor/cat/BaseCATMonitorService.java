/*
 * Reports network request metrics and DNS resolution results to the CAT monitoring backend, using
 * the reporting methods inherited from BaseMonitorService. The constructor sets the upload
 * interval and starts the paired BaseDNSMonitorHelper, whose periodic task later calls back into
 * uploadDNS. pv3 turns one CATInfo into one request record. The static mMonitor flag is shared by
 * every instance: openMonitor and closeMonitor set it and start or stop the helper, and pv3 and
 * uploadDNS report only while it is true.
 */
package com.sankuai.xm.monitor.cat;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.log.MLog;

import java.util.List;

/**
 * App使用CAT监控单例中心，外部需要使用CAT监控，需要实现BaseCATMonitorService
 */
abstract public class BaseCATMonitorService extends BaseMonitorService {
    /**
     * Static, so closing the monitor through one instance silences reporting for all instances. It
     * also keeps the constructor from starting the DNS helper for any instance created afterwards.
     */
    private static boolean mMonitor = true;
    private static final int DNS_UPLOAD_INTERVAL = 60000;
    private static final int CURRENT_NET_ENV = 0;
    private static final int CURRENT_TIME = 0;
    private Context mContext;
    private BaseDNSMonitorHelper mBaseDnsMonitorHelper;

    protected BaseCATMonitorService(Context context, int catId, BaseDNSMonitorHelper baseDnsMonitorHelper) {
        super(context, catId);
        mContext = context;
        mBaseDnsMonitorHelper = baseDnsMonitorHelper;
        //设置多长时间上传一次dns数据，单位毫秒
        setDuration(DNS_UPLOAD_INTERVAL);
        //开启DNS监控
        if (mMonitor && !mBaseDnsMonitorHelper.isStarted()) {
            mBaseDnsMonitorHelper.start();
        }
    }

    /**
     * 根据APPID获取CATID
     */
    private static int getCatIdByAppid(short appId) {
        int catId = CATConst.CAT_ELEPHANT_SDK;//默认一个catid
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

    /**
     * 外部调用开启监控
     */
    public void openMonitor() {
        mMonitor = true;
        if (!mBaseDnsMonitorHelper.isStarted()) {
            mBaseDnsMonitorHelper.start();
        }
    }

    /**
     * 外部 调用监控关闭
     */
    public void closeMonitor() {
        mMonitor = false;
        // Stopping only clears the helper's started flag; the task that is already scheduled sees
        // the flag on its next run and stops rescheduling itself.
        if (mBaseDnsMonitorHelper.isStarted()) {
            mBaseDnsMonitorHelper.stop();
        }
    }

    public void pv3(CATInfo catInfo) {
        // Null records, records without a URL, and the two codes -1000 and -1001 are dropped
        // before anything is logged or reported.
        if (catInfo == null || TextUtils.isEmpty(catInfo.url)
                || catInfo.code == -1000 || catInfo.code == -1001) {
            return;
        }
        int catunnel = CATConst.CATunnel.HTTP;
        if (catInfo.url.startsWith("https://")) {
            catunnel = CATConst.CATunnel.HTTPS;
            catInfo.url = catInfo.url.substring(8);
        } else if (catInfo.url.startsWith("http://")) {
            catInfo.url = catInfo.url.substring(7);
        }

        // Logged even when monitoring is closed; only the upload below depends on mMonitor.
        MLog.d(this, "pv3, catInfo = " + catInfo.toString());
        if (mMonitor) {
            pv3(CURRENT_TIME, catInfo.url, CURRENT_NET_ENV, catunnel,
                    getCatCode(catInfo.code, catInfo.httpCode),
                    catInfo.requestSize, catInfo.responseSize, catInfo.responseTime, null);
        }
    }

    @Override
    protected String getUnionid() {
        return PhoneHelper.getDeviceId(mContext);
    }

    /**
     * Reports what host resolved to (its addresses, comma-separated) as one record, while the
     * monitor is open.
     */
    public void uploadDNS(String host, List<String> ips) {
        if (mMonitor && !TextUtils.isEmpty(host) && ips != null) {
            pv4(CURRENT_TIME, "dns://" + host, CURRENT_NET_ENV, CATConst.CATunnel.HTTP, 200, 0, 0, 0,
                    TextUtils.join(",", ips), null);
        }
    }

    public void addCheckDNSHost(String url) {
        // Adds the host to the helper's periodic resolve list; addHost ignores empty values.
        if (mBaseDnsMonitorHelper != null) {
            mBaseDnsMonitorHelper.addHost(url);
        }
    }

    // HTTP错误码直接上报，否则上报偏移后的业务码
    private int getCatCode(int retCode, int httpCode) {
        int code;
        // HTTP codes from 201 to 600 and any negative value are reported as they are. Anything
        // else, including the default 200 or 0, is reported as the business code shifted by 1000.
        // For example, httpCode 404 gives 404, httpCode 200 with retCode 5 gives 1005, and
        // httpCode 200 with retCode -1 gives 999.
        if (httpCode > 200 && httpCode <= 600 || httpCode < 0) {
            code = httpCode;
        } else {
            code = retCode + 1000;
        }
        return code;
    }
}

package com.sankuai.xm.base;

import com.sankuai.xm.login.util.LogRecordUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Times of one connect of the long connection (socket, key exchange, sign-in, in ms since the
 * epoch), the address it used and the errors on the way; each event is logged with them.
 */
public class ConnectStatisticsContext extends BaseStatisticsContext {

    public long socketStartTime;
    public long socketEndTime;
    public long exchangeStartTime;
    public long exchangeEndTime;
    public long loginStartTime;
    public long loginEndTime;
    public int ipIndex;
    public int nettype;
    private String mIp;
    private int mPort;

    /**
     * Records the address the socket connected to.
     */
    public void dotBase(String ip, int port, int netType) {
        mIp = ip;
        mPort = port;
        nettype = netType;
    }

    private Map<String, Object> values(int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", message);
        map.put("ip", mIp);
        map.put("port", mPort);
        map.put("ip_index", ipIndex);
        map.put("net", nettype);
        map.put("socket", socketEndTime > socketStartTime ? socketEndTime - socketStartTime : 0);
        map.put("exchange", exchangeEndTime > exchangeStartTime ? exchangeEndTime - exchangeStartTime : 0);
        map.put("login", loginEndTime > loginStartTime ? loginEndTime - loginStartTime : 0);
        map.put("state", getAppState());
        return map;
    }

    public void logSocketErrorEvent(int code, String message) {
        LogRecordUtils.logEvent("connect_socket_error", values(code, message));
    }

    public void logExchangeKeyErrorEvent(int code, String message) {
        LogRecordUtils.logEvent("connect_exchange_error", values(code, message));
    }

    public void logAuthErrorEvent(int code, String message) {
        LogRecordUtils.logEvent("connect_auth_error", values(code, message));
    }

    public void logConnectSuccessEvent(int code, String message) {
        LogRecordUtils.logEvent("connect_success", values(code, message));
        ipIndex = 0;
    }
}

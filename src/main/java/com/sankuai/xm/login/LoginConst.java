/*
 * Shared constants for the login module: storage keys, time limits in milliseconds, HTTP paths
 * that get appended to a host, disconnect reason codes and LVS result codes.
 */
package com.sankuai.xm.login;

public class LoginConst {
    public static final String CORP_ID_KEY = "CORP_ID_KEY";
    public static final String ALTOKEN_EXTEND_TIME = "ALTOKEN_EXTEND_TIME";//完美登录token到期时间
    // 网络抖动的剪枝判定时间
    public static final long NET_JITTER_THRESHOLD = 60 * 1000;

    /**
     * 3600 * 12 * 1000 = 43,200,000 ms, which is 12 hours.
     */
    public static final long LOGIN_IP_VALID_TIME = 3600 * 12 * 1000;
    public static final String LOGIN_DEVICE_ID = "DX_SDK_DEVICE_ID";

    public static final int APPID_DIANPING = 21;
    public static final int MEITUAN_CID = 1;            // 美团企业id

    /**
     * HTTP path for fetching the login server list. Like the other URL constants it holds only a
     * path, with no host.
     */
    public static final String URL_HTTP_LVS = "/dxlvs/open/v1/lgservers";
    //完美登录，续借密钥: http authtoken
    public static final String URL_EXTEND_ALTOKEN = "/account/api/v3/login/extend";

    public static final String URL_TOKEN_SET = "/token/api/v1/set";
    public static final String URL_TOKEN_DEL = "/token/api/v1/del";

    /**
     * ConnectionClient.connect() appends this path to SettingFactory's getHttpHost2() for the
     * visitor-credential request.
     */
    public static final String URL_VISITOR_FETCH_LOGIN_INFO = "/crinfo/api/v1/registerTourist";

    // 连接断开原因
    public static class DisconnectReason {
        /**
         * The reason codes run without gaps from 0 to 14. A new code would need the next free
         * value to stay distinct.
         */
        public static final int SOCKET_CREATE = 0;
        public static final int SOCKET_TIMEOUT = 1;
        public static final int EXCHANGE_TIMEOUT = 2;
        public static final int EXCHANGE_ERROR = 3;
        public static final int LOGIN_TIMEOUT = 4;
        public static final int LOGIN_ERROR = 5;
        public static final int SOCKET_DISCONNECT_UNKNOWN = 6;
        public static final int SOCKET_DISCONNECT_WRITE = 7;
        public static final int SOCKET_DISCONNECT_READ = 8;
        public static final int SOCKET_DISCONNECT_CONNECT = 9;
        public static final int SOCKET_DISCONNECT_SEND = 10;
        public static final int HEART_DETECT_OFFLINE = 11;
        public static final int NO_NET = 12; // 无网络
        public static final int LOGOFF = 13;
        public static final int KICKOUT = 14;
    }

    /**
     * 0 means success and every failure is negative. TCP-side LVS failures use -2 to -4 and
     * HTTP-side ones use -5 to -7, each split into uncaught error, IOException and empty list.
     */
    public static class LvsResultCode {
        public static final int RESULT_SUCCESS = 0;                   // 成功
        public static final int RESULT_FAILED = -1;                   // 失败

        public static final int LVS_TCP_UNKNOWN_ERROR = -2;           // Lvs TCP未捕获异常
        public static final int LVS_TCP_EXCEPTION = -3;               // Lvs TCP IOException
        public static final int LVS_TCP_EMPTY_LIST = -4;              // Lvs TCP 请求Ip列表为空
        public static final int LVS_HTTP_UNKNOWN_ERROR = -5;          // Lvs HTTP未捕获异常
        public static final int LVS_HTTP_EXCEPTION = -6;              // Lvs HTTP IOException
        public static final int LVS_HTTP_EMPTY_LIST = -7;             // Lvs HTTP 请求Ip列表为空
    }
}

package com.sankuai.xm.proto.login;

/**
 * Login模块URI码
 */
public class LoginUris {
    //客户端用户名密码登录
    public static final int URI_LOGIN_PLOGIN_BY_UID = 0x30001;
    //客户端用户名密码登录返回
    public static final int URI_LOGIN_PLOGIN_BY_UID_RES = 0x30002;
    //客户端存活心跳请求
    public static final int URI_LOGIN_PLOGIN_PING = 0x30003;

    //强制下线
    public static final int URI_LOGIN_PLOGIN_KICKOFF = 0x30064;

    // c->s logout
    public static final int URI_LOGIN_PLOGOUT = 0x3000a;

    // s->c logout
    public static final int URI_LOGIN_PLOGOUT_RES = 0x3000f;

    // s->c push  A先连接，然后发此消息给B( 同一个UID), B 断开连接
    public static final int URI_LOGIN_DISCONNECT = 0x30065;
    /**
     * s->c, the URI PBatchDisconnect sets: several UIDs in one packet plus a reason and an
     * extension. ProtoLoginIds holds more codes in this same 0x300xx range, so a new value here
     * must not repeat one from either class.
     */
    public static final int URI_LOGIN_PBATCH_DISCONNECT = 0x30069;

    //s->c 检测客户端在线
    public static final int URI_PDETECT_CLIENT = 0x3000d;

    //c->s 检测客户端在线回复
    public static final int URI_PDETECT_CLIENT_ACK = 0x3000e;

    // visitor login
    public static final int URI_LOGIN_PVISITOR_LOGIN = 0x30010;

    // visitor login Res
    public static final int URI_LOGIN_PVISITOR_LOGIN_RES = 0x30011;

    //根据设置过来的keytype进行交换, PExchangeReq
    public static final int URI_PEXCHANGREQ = 0x30066;

    //交换key，使用keytype进行加密, PExchangeRes
    public static final int URI_PEXCHANGRES = 0x30067;

    //设置保活超时时间 PSetKeepAliveTimeout
    public static final int URI_PSET_KEEP_ALIVE_TIMEOUT = 0x30068;

    //发送相同设备登录的通道kickOff消息给sdk
    public static final int URI_PKICKOFF_WITH_SAME_DEVICEID = 0x3006a;
}

/*
 * Integer protocol ids for the login module. Most requests have a matching response id declared
 * beside them. Each value must stay unique, because handlers such as LoginProtoHandler.onProto and
 * ConnectionClient.onData branch on equality with these ids.
 */
package com.sankuai.xm.login;

/**
 * Protocol uris used by the login module.
 */
public class LoginUris {
    public final static int URI_LOGIN_BY_UID = 0x30001;            ///< 以uid登录的请求
    public final static int URI_LOGIN_BY_UID_RES = 0x30002;        ///< 以uid登录的响应
    public final static int URI_LOGIN_BY_PASSPORT = 0x30004;       ///< 以passport登录的请求
    public final static int URI_LOGIN_BY_PASSPORT_RES = 0x30005;   ///< 以passport登录的响应
    public final static int URI_PING = 0x30003;                    ///< 发送心跳包的请求
    public final static int URI_LOGOUT = 0x3000a;                  ///< 注销请求
    public final static int URI_LOGOUTRES = 0x3000f;               // 注销响应
    public final static int URI_LVS_REQ = 0x20001;                 // lvs请求协议
    /**
     * Answered by both ConnectionClient.onData and LoginProtoHandler.onDetect, which each reply
     * with a PDetectClientAck.
     */
    public final static int URI_DETECT = 0x3000d;                  // 服务端探测客服端
    public final static int URI_DETECTRES = 0x3000e;               // 客户端探查服务端的结果
    public final static int URI_PEXCHANGREQ = 0x30066;             ///< 密钥交换请求
    public final static int URI_PEXCHANGRES = 0x30067;             ///< 密钥交换响应
    public final static int URI_UNI_TRANSUP = 0x75300004;
    public final static int URI_PLOGIN_RECONNECT = 0x3006b;        ///< 断网重连协议

    /**
     * Visitor login request and response ids.
     */
    public final static int URI_LOGIN_VISITOR = 0x30010;           // 游客登陆协议
    public final static int URI_LOGIN_VISITOR_RES = 0x30011;       // 游客登录协议返回

    // 服务器主动推送
    public final static int URI_KICK = 0x30064;                    ///< 踢出数据

    public final static int URI_LOGIN_QRYSRVTIMESTAMP = 0x3000b;    // 时间戳
    public final static int URI_LOGIN_QRYSRVTIMESTAMPRES = 0x3000c;    // 时间戳返回

    /**
     * The bind and unbind pushes below are the ones LoginProtoHandler decodes as PCorpBindFinish
     * and PCorpUnbindFinish.
     */
    public final static int URI_CORP_BIND = 0x3210064;              // 绑定商户推送uri
    public final static int URI_CORP_UNBIND = 0x3210065;            // 解除绑定商户推送uri
}

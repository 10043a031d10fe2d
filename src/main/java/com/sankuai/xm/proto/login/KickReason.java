package com.sankuai.xm.proto.login;

/**
 * 下线原因
 */
public class KickReason {

    //同一UID同一终端类型多登录
    public static final short KICK_MULTI = 0x01;

    //作弊
    public static final short KICK_HACK = 0x02;

    //同一路由多登录
    public static final short KICK_MULTI_IN_SAME_ROUTE = 0x04;

    //相同设备ID多登录
    public static final short KICK_WITH_SAME_DEVICE = 0x08;

    //强制下线
    public static final short KICK_FORCE_DISCONNECT = 0x0200;

    //企业停止
    public static final short KICK_CORP_STOP = 0x0201;

    //企业启用
    public static final short KICK_CORP_START = 0x0202;

    //忘记密码
    public static final short KICK_FORGET_PWD = 0x0203;

    //修改密码
    public static final short KICK_MODIFY_PWD = 0x0204;
}

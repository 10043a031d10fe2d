package com.sankuai.xm.proto.pub;

/**
 * 公共消息相关的命令字
 */
public class ProtoPubIds {
    // 发单条消息请求
    public final static int URI_PUB_SEND_MSG_REQ = 0x019A0001;
    // 发单条消息响应
    public final static int URI_PUB_SEND_MSG_RES = 0x019A0002;
    // 获取菜单列表请求
    public final static int URI_PUB_MENU_LIST_REQ = 0x019A0003;
    // 获取菜单列表响应
    public final static int URI_PUB_MENU_LIST_RES = 0x019A0004;
    // 执行菜单请求
    public final static int URI_PUB_MENU_ACTION_REQ = 0x019A0005;
    // 执行菜单响应
    public final static int URI_PUB_MENU_ACTION_RES = 0x019A0006;
    // 拉取公共消息请求
    public final static int URI_PUB_ACK_MSGS = 0x019A0007;
    // 发送透传消息请求
    public final static int URI_PUB_SEND_TT_REQ = 0x019A0009;
    // 发送透传消息响应
    public final static int URI_PUB_SEND_TT_RES = 0x019A000a;
    // s2端发送的点对点消息请求
    public final static int URI_PUB_SEND_MSG_S2US_REQ = 0x019A000b;
    // 应答URI_PUB_SEND_MSG_S2US_REQ请求
    public final static int URI_PUB_SEND_MSG_S2US_RES = 0x019A000c;
    // 广播消息请求
    public final static int URI_PUB_BC_MSG_REQ = 0x019A000d;
    // 应答URI_PUB_BC_MSG_REQ请求
    public final static int URI_PUB_BC_MSG_RES = 0x019A000e;
    // 广播到来通知
    public final static int URI_PUB_BC_NOTIFY = 0x019A000f;
    // 获取广播消息请求
    public final static int URI_PUB_BC_GET_MSG = 0x019A0010;
    // 发送kf消息请求
    public final static int URI_PUB_SEND_MSG_KF_REQ = 0x019A0011;
    // 应答URI_PUB_SEND_MSG_KF_REQ请求
    public final static int URI_PUB_SEND_MSG_KF_RES = 0x019A0012;

    // text定义
    public final static int URI_PUB_TEXT_INFO = 0x019A0015;
    // image定义
    public final static int URI_PUB_IMAGE_INFO = 0x019A0018;
    // video定义
    public final static int URI_PUB_VIDEO_INFO = 0x019A0017;
    // audio定义
    public final static int URI_PUB_AUDIO_INFO = 0x019A0016;
    // calendar定义
    public final static int URI_PUB_CALENDAR_INFO = 0x019A0019;
    // link定义
    public final static int URI_PUB_LINK_INFO = 0x019A001a;
    // file 定义
    public final static int URI_PUB_FILE_INFO = 0x019A001c;
    // gps定义
    public final static int URI_PUB_GPS_INFO = 0x019A001d;
    // multi-link定义
    public final static int URI_PUB_MULTI_LINK_INFO = 0x019A001b;
    // vcard定义
    public final static int URI_PUB_VCARD_INFO = 0x019A001e;
    // emotion定义
    public final static int URI_PUB_EMOTION_INFO = 0x019A001f;
    // event定义
    public final static int URI_PUB_EVENT_INFO = 0x019A0020;
    // custom定义
    public final static int URI_PUB_CUSTOM_INFO = 0x019A0021;
    // notice定义
    public final static int URI_PUB_NOTICE_INFO = 0x019A0022;
    // general定义
    public final static int URL_PUB_GENERAL_INFO = 0x019A0023;
    //general-vcard定义
    public final static int URL_PUB_GVCARD_INFO = 0x019A0024;
    // 有新公共消息的通知
    public static final int URI_PUB_NOTICE = 0x019A002e;
    // 标记已读
    public static final int URI_PUB_MARK_READ = 0x019A002f;
    // 批量标记已读
    public final static int URI_PUB_MARK_READS = 0x019A0030;

    // 撤回消息请求
    public static final int URI_PUB_CANCEL_MSG = 0x019A0031;
    // 撤回消息响应
    public static final int URI_PUB_CANCEL_MSG_RES = 0x019A0032;
    // newemotion定义
    public final static int URI_PUB_NEWEMOTION_INFO = 0x019A0033;

    // sync read定义
    public final static int URI_PUB_SYNC_READ_ITEM = 0x019A002a;
    // sync read结构体定义
    public final static int URI_PUB_SYNC_READ = 0x019A002b;
    // 获取sync read
    public final static int URI_PUB_SYNC_READ_GET = 0x019A002c;
    // 拉取sync-mark-msgs消息请求
    public final static int URI_PUB_ACK_SYNC_MSGS = 0x019A0029;
    // 多端同步消息已读
    public static final int URI_PUB_SYNC_READ_MSGS = 0x019A002d;
}

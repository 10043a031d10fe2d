package com.sankuai.xm.proto.push;

/**
 * 消息推送相关的命令字
 */
public class PushUris {
    // 点对点请求
    public final static int URI_PUSH_REQ = 0x012D0001;
    // 点对点应答
    public final static int URI_PUSH_RES = 0x012D0002;
    // 连接级ACK
    public final static int URI_PUSH_ACK = 0x012D0003;
    // 点对点回推
    public final static int URI_PUSH_BACK = 0x012D0005;
    // 广播/组播
    public final static int URI_PUSH_BROADCAST = 0x012D0007;

    // 批量推送
    public final static int URI_PUSH_BATCH_REQ = 0x012D0008;
    // REPUSH日志
    public final static int URI_PUSH_REPUSH_LOG = 0x012D0009;
    // 长连接直接推送
    public final static int URI_PUSH_CR_REQ = 0x012D000A;

    // Pub消息推送请求
    public final static int URI_PUSH_PUB_REQ = 0x012D000B;
}

/*
 * Integer uri constants that transport packets use to tag what they carry; a packet stamps one
 * with setUri inside marshall, as PChatRoomBroadcast does with URI_CHATROOM_BROADCAST.
 */
package com.sankuai.xm.proto.trace;

public class TransportUri {
    //单播
    public static final int URI_TRANS_UNICAST = 0x75300001;
    //多播
    public static final int URI_TRANS_MULTICAST = 0x75300002;
    //广播
    public static final int URI_TRANS_BROADCAST = 0x75300003;
    //gate up 统计
    public static final int URI_TRANS_UP = 0x75300004;
    //减少交叉依赖,内部多播,只能内部模块调用,业务自己不要用
    public static final int URI_TRANS_INNER_MULTICAST = 0x75300007;

    /**
     * Failure counterparts of the unicast, multicast and inner multicast uris above.
     */
    public static final int URI_TRANS_UNICAST_FAILED = 0x75300011;

    public static final int URI_TRANS_MULTICAST_FAILED = 0x75300012;

    public static final int URI_TRANS_INNER_MULTICAST_FAILED = 0x75300013;

    /**
     * Uri tagging a report that a user has left.
     */
    public static final int URI_REPORT_USER_LEAVE = 0x75300014;

    /*
    NodeAddr复用这个uri,后续要拆开
     */
    public static final int URI_NODE_ADDRESS = 0x75300015;

    //chatroom的广播
    public static final int URI_CHATROOM_BROADCAST = 0x75300016;

    //丢包率 ACK
    public static final int URI_PACKET_LOSS_STAT_ACK = 0x7530000E;

    //发送集群请求(对应Node中的PNodeUnicast)
    public static final int URI_TRANS_WRAP = 0x7530000F;

    //发送集群响应(对应Node中的PNodeUnicastAck)
    public static final int URI_TRANS_WRAP_ACK = 0x75300010;
}

package com.sankuai.xm.proto.constant;

/**
 * MsgPriorityType 消息优先级
 *
 */
public class MsgPriorityType {
    /**
     * msg priority lowest
     */
    public static final short MSG_PRIORITY_1 = 1;

    /**
     * msg priority low
     */
    public static final short MSG_PRIORITY_10 = 10;

    /**
     * msg priority normal
     */
    public static final short MSG_PRIORITY_50 = 50;

    /**
     * msg priority high
     */
    public static final short MSG_PRIORITY_100 = 100;

}

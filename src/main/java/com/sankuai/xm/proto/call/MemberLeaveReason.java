/*
 * Byte codes 0 to 3 for why a call member left: hang-up, timeout, busy or rejection.
 */
package com.sankuai.xm.proto.call;

public class MemberLeaveReason {
    /**
     * 挂断，包括主动挂断、对方挂断
     */
    public static final byte R_HANG_UP = 0x00;

    /**
     * 超时，一定时长内主被叫均未应答
     */
    public static final byte R_TIMEOUT = 0x01;

    /**
     * 忙线
     */
    public static final byte R_BUSY    = 0x02;

    /**
     * 拒绝: 对方拒绝接听
     */
    public static final byte R_REJECT    = 0x03;

}

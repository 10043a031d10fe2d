/*
 * Int URIs for the call-signalling packets. All of them share 0x000c in the high half and differ
 * in the low half, and the packet classes pass them to setUri in marshall. Most requests and their
 * acks take consecutive values, for example CREATE at 0x000c0011 and CREATE_ACK at 0x000c0012.
 */
package com.sankuai.xm.proto.call;

public class CallUris {

    /**
     * The ping pair sits at 0x000f and 0x0010, just after the notify to member-join group at
     * 0x0007 to 0x000e listed below it.
     */
    public static final int URI_CALL_PING = 0x000c000f;
    public static final int URI_CALL_PING_ACK = 0x000c0010;

    public static final int URI_CALL_NOTIFY = 0x000c0007;
    public static final int URI_CALL_NOTIFY_ACK = 0x000c0008;
    public static final int URI_CALL_LEAVE = 0x000c0009;
    public static final int URI_CALL_LEAVE_ACK = 0x000c000a;
    public static final int URI_CALL_MEMBER_CHANGE = 0x000c000b;
    public static final int URI_CALL_MEMBER_CHANGE_ACK = 0x000c000c;
    public static final int URI_CALL_MEMBER_JOIN = 0x000c000d;
    public static final int URI_CALL_MEMBER_JOIN_ACK = 0x000c000e;

    /**
     * The lowest values interleave in pairs: invite is 0x0001 and 0x0002, detect is 0x0003 and
     * 0x0004, and invite-response is 0x0005 and 0x0006.
     */
    public static final int URI_CALL_DETECT = 0x000c0003;
    public static final int URI_CALL_DETECT_ACK = 0x000c0004;
    public static final int URI_CALL_INVITE = 0x000c0001;
    public static final int URI_CALL_INVITE_ACK = 0x000c0002;
    public static final int URI_CALL_INVITE_RESPONSE = 0x000c0005;
    public static final int URI_CALL_INVITE_RESPONSE_ACK = 0x000c0006;

    public static final int URI_CALL_CREATE = 0x000c0011;
    public static final int URI_CALL_CREATE_ACK = 0x000c0012;

    public static final int URI_CALL_QUALITY_NOTIFY = 0x000c0013;

    /**
     * INVITE2 and MEETING_NOTICE have no ack constant here, while HALFWAY_INVITE pairs with
     * HALFWAY_INVITE_ACK at the next value.
     */
    public static final int URI_CALL_INVITE2 = 0x000c0014;
    public static final int URI_CALL_MEETING_NOTICE = 0x000c0015;
    public static final int URI_CALL_HALFWAY_INVITE = 0x000c0016;
    public static final int URI_CALL_HALFWAY_INVITE_ACK = 0x000c0017;

    /**
     * The IVR URIs start at 0x001e, leaving 0x0018 to 0x001d unassigned in this class; only the
     * IVR call has an ack.
     */
    public static final int URI_CALL_IVR_CALL           = 0x000c001e;
    public static final int URI_CALL_IVR_CALL_ACK       = 0x000c001f;
    public static final int URI_CALL_IVR_CALL_STATE     = 0x000c0020;
    public static final int URI_CALL_IVR_HANGUP         = 0x000c0021;
    public static final int URI_CALL_IVR_DTMF           = 0x000c0022;

    /**
     * Sits apart from every other call URI at low half 0x03e8.
     */
    public static final int URI_CALL_INNER_MEMBER_CHANGE_NOTICE = 0x000c03e8;
}

/*
 * Int codes for calls: one notice type, three invite-response actions, groups of result codes, and
 * two call types.
 */
package com.sankuai.xm.proto.call;

public class CallConsts {

    /**
     * CALL_NOTICE_MEMBER_CHANGE, CALL_ACTION_ACCEPT and RES_FAIL all equal 0x01, so a value means
     * something only together with the field that carries it.
     */
    public static final int CALL_NOTICE_MEMBER_CHANGE   = 0x01;

    /**
     * Actions 1 to 3 fit in the byte action field of PCallInivteResponse, which needs a cast from
     * int.
     */
    public static final int CALL_ACTION_ACCEPT  = 0x01;
    public static final int CALL_ACTION_BUSY    = 0x02;
    public static final int CALL_ACTION_REJECT  = 0x03;

    public static final int RES_SUCCESS             = 0x00;
    public static final int RES_FAIL                = 0x01;
    public static final int RES_TIMEOUT             = 0x02;
    public static final int RES_SESSION_NOT_EXIST   = 0x03;
    public static final int RES_VERSION_NOT_SUPPORT = 0x04;
    public static final int RES_REACH_ATTENDEE_LIMIT= 0x05;
    public static final int RES_USER_BUSY           = 0x06;
    public static final int RES_USER_SESSION_ERROR  = 0x07;

    /**
     * The result codes are not contiguous: after 0x00 to 0x07, the further groups sit at 0x3E9 to
     * 0x3EB, 0x44d and 0x7D1.
     */
    public static final int RES_IN_MEETING          = 0x44d;

    public static final int RES_SS_CREATE_FAILED    = 0x3E9;
    public static final int RES_SS_EXPIRE           = 0x3EA;
    public static final int RES_SS_NOT_EXIST        = 0x3EB;

    public static final int RES_IVR_FS_DISCONNECT    = 0x7D1;

    /**
     * Both call types fit in the byte callType field of PCallHalfwayInvite.
     */
    public static final int CALL_TYPE_AUDIO = 0x01;
    public static final int CALL_TYPE_VIDEO = 0x02;
}

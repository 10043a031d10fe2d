/*
 * Integer URI constants that identify packet types. Most are paired requests and responses in one
 * block, and a separate block holds five transport URIs.
 */
package com.sankuai.xm.im.proto;

public class IMUris {
    /**
     * The insert, history and chat-list URIs are request/response pairs whose response is the
     * request value plus one, for example 0x00CA0001 followed by 0x00CA0002.
     */
    public static final int URI_MSG_INSERT_REQ              = 0x00CA0001;
    public static final int URI_MSG_INSERT_RES              = 0x00CA0002; 
    
    public static final int URI_MSG_INSERT_GROUP_REQ        = 0x00CA0003;
    public static final int URI_MSG_INSERT_GROUP_RES        = 0x00CA0004;
    
    public static final int URI_MSG_READ_REQ                = 0x00CA0006;
    
    public static final int URI_MSG_DELETE_REQ              = 0x00CA0007;
    public static final int URI_MSG_PUSH_REQ                = 0x00CA0008;
    public static final int URI_MSG_WRITE_REQ               = 0x00CA0009;
    
    public static final int URI_MSG_HISTORY_REQ             = 0x00CA000A;
    public static final int URI_MSG_HISTORY_RES             = 0x00CA000B;
    
    /**
     * Fills the gap at 0x00CA0005 between the group insert pair and the read request.
     */
    public static final int URI_MSG_ACK                     = 0x00CA0005;

    public static final int URI_MSG_CHATLIST_REQ            = 0x00CA000C;
    public static final int URI_MSG_CHATLIST_RES            = 0x00CA000D;
    
    /**
     * The transport URIs form a separate block. 0x75300008 is skipped.
     */
    public static final int URI_UNI_TRANSUP                = 0x75300004;
    public static final int URI_UNI_TRANSDOWN              = 0x75300005;
    public static final int URI_UNI_TRANSP2P               = 0x75300006;
    public static final int URI_UNI_TRANSUPGRP             = 0x75300007;
    public static final int URI_UNI_TRANSPLATDEST          = 0x75300009;
}

/*
 * Integer packet ids, which the packet classes pass to setUri at the start of marshall. Request,
 * result, sync and ack packets use the run 27197441 to 27197449, and the special message formats
 * use 27197461 to 27197473. Each value here is distinct.
 */
package com.sankuai.xm.proto.kefu;

/**
 * Desc: 客服协议ID
 */
public class ProtoKfIds {
    public static final int URI_KF_SEND_MSG_REQ                 = 27197441;
    public static final int URI_KF_SEND_MSG_RES                 = 27197442;
    public static final int URI_KF_SYNC_READ                    = 27197443;
    public static final int URI_KF_SYNC_READ_ITEM               = 27197444;
    public static final int URI_KF_ACK_MSGS                     = 27197445;
    public static final int URI_KF_SEND_KF_MSG_REQ              = 27197446;
    public static final int URI_KF_SEND_KF_MSG_RES              = 27197447;
    public static final int URI_KF_SYNC_READ_KF                 = 27197448;
    public static final int URI_KF_NOTICE                       = 27197449;


    //特殊消息格式
    public static final int URI_KF_TEXT_INFO                    = 27197461;
    /**
     * Ids in this block are not written in numeric order; for example image is 27197464 and
     * calendar is 27197465. A new id must therefore be checked against the whole block for
     * clashes, not just against the last line.
     */
    public static final int URI_KF_IMAGE_INFO                   = 27197464;
    public static final int URI_KF_AUDIO_INFO                   = 27197462;
    public static final int URI_KF_VIDEO_INFO                   = 27197463;
    public static final int URI_KF_LINK_INFO                    = 27197466;
    public static final int URI_KF_MULTI_LINK_INFO              = 27197467;
    public static final int URI_KF_FILE_INFO                    = 27197468;
    public static final int URI_KF_GPS_INFO                     = 27197469;
    public static final int URI_KF_CALENDAR_INFO                = 27197465;
    public static final int URI_KF_VCARD_INFO                   = 27197470;
    public static final int URI_KF_EMOTION_INFO                  = 27197471;
    public static final int URI_KF_EVENT_INFO                   = 27197472;
    public static final int URI_KF_NEWEMOTION_INFO              = 27197473;
}

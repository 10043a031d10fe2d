/*
 * Integer message-type codes for the IM protocol family. Each is built as 401 shifted left by 16
 * bits plus a small per-message number, so the high 16 bits name the family and the low bits name
 * the message. Packets such as PIMSyncReadItem pass one of these to setUri when marshalling. Every
 * code here is distinct, and many request/result pairs take consecutive numbers.
 */
package com.sankuai.xm.proto.im;

/**
 * Holds only constants. The (0) term in each expression adds nothing, so URI_IM_SEND_MSG is 401 *
 * 65536 + 1 = 26279937.
 */
public class ProtoIMIds {

    // 消息发送请求
    public static final int URI_IM_SEND_MSG = (401<<16)+(0)+1;         //  P2P消息发送请求
    /**
     * The result code is one above its request: 26279938.
     */
    public static final int URI_IM_SEND_MSG_RES = (401<<16)+(0)+2;     //  P2P消息发送结果

    public static final int URI_IM_SEND_GROUP_MSG = (401<<16)+(0)+3;       //  群组消息发送请求
    public static final int URI_IM_SEND_GROUP_MSG_RES = (401<<16)+(0)+4;   //  群组消息发送结果

    public static final int URI_IM_ACK_MSG = (401<<16)+(0)+5;          //  消息已确认

    public static final int URI_IM_DELETE_MSG = (401<<16)+(0)+7;       //  消息删除请求
    public static final int URI_IM_DELETE_MSG_RES = (401<<16)+(0)+8;   //  消息删除回复

    public static final int URI_IM_TEXT_INFO = (401<<16)+(0)+9;        //  文本消息体
    public static final int URI_IM_AUDIO_INFO = (401<<16)+(0)+10;       //  语音消息体
    public static final int URI_IM_IMAGE_INFO = (401<<16)+(0)+12;      //  图片消息体
    /**
     * Video takes 11 and image takes 12, so the order of declaration here is not numeric order,
     * and the same holds elsewhere in this class.
     */
    public static final int URI_IM_VIDEO_INFO = (401<<16)+(0)+11;      //  视频消息体

    public static final int URI_IM_CALENDAR_INFO = (401<<16)+(0)+13;   //  日程消息体
    public static final int URI_IM_LINK_INFO = (401<<16)+(0)+14;       //  单链接消息体
    public static final int URI_IM_MULTI_LINK_INFO = (401<<16)+(0)+15; //  多链接消息体
    public static final int URI_IM_FILE_INFO = (401<<16)+(0)+16;       //  文件消息体

    public static final int URI_IM_GPS_INFO = (401<<16)+(0)+17;        //  gps消息体
    public static final int URI_IM_VCARD_INFO = (401<<16)+(0)+18;      //  用户vcard消息体

    public static final int URI_IM_EVENT_INFO = (401<<16)+(0)+20;      //  事件消息体

    public static final int URL_IM_GENERAL_INFO = (401<<16)+(0)+38;  //  通用消息体

    public static final int URI_IM_GVCARD_INFO = (401<<16)+(0)+39;     //  群名片

    public static final int URI_IM_PCALL_INFO = (401<<16)+(0)+40;     //  电话消息体

    public static final int URI_IM_NEWEMOTION_INFO = (401<<16)+(0)+41;     //  新表情消息体

    // 发给服务器的确认
    public static final int URI_IM_ACK_GROUP_MSGS = (401<<16)+(0)+21;   //  用户群消息已确认
    public static final int URI_IM_ACK_MSGS = (401<<16)+(0)+22;         //  用户消息已确认
    /**
     * At 200 this number sits well above the others nearby, yet it stays below 65536. The family
     * value 401 in the high 16 bits is therefore untouched: 26279936 + 200 = 26280136.
     */
    public static final int URI_IM_PROTO_ACK = (401<<16)+(0)+200;         //  协议确认

    // 用户消息接收提醒
    public static final int URI_IM_RECEIPT_MSG = (401<<16)+(0)+31;         //  消息到达提醒请求
    public static final int URI_IM_RECEIPT_GROUP_MSG = (401<<16)+(0)+32;   //  群消息到达提醒请求

    /**
     * These receipt replies are two above their requests (31 to 33, 32 to 34) rather than adjacent
     * to them.
     */
    public static final int URI_IM_RECEIPT_MSG_RES = (401<<16)+(0)+33;     //  消息到达提醒回复
    public static final int URI_IM_RECEIPT_GROUP_MSG_RES = (401<<16)+(0)+34;//  群消息到达提醒回复

    public static final int URI_IM_CUSTOM_INFO = (401<<16)+(0)+29;              // 自定义消息
    public static final int URI_IM_NOTICE = (401<<16)+(0)+30;                  // 通知消息
    public static final int URI_IM_GROUP_NOTICE = (401<<16)+(0)+28;            // 群组通知消息

    public static final int URI_IM_SYNC_READ = (401<<16)+(0)+24;               // 全端已读同步
    public static final int URI_IM_SYNC_READ_GET = (401<<16)+(0)+25;           // 拉取全端已读同步状态
    /**
     * PIMSyncReadItem.marshall uses this value, 26279936 + 23 = 26279959.
     */
    public static final int URI_IM_SYNC_READ_ITEM = (401<<16)+(0)+23;                // 同步的数据项

    public static final int URI_IM_ACK_SYNC_MSGS = (401<<16)+(0)+27;   //  同步消息 消息已确认
    public static final int URI_IM_ACK_SYNC_GROUP_MSGS = (401<<16)+(0)+26;   //  同步组消息 消息已确认

    public static final int URI_IM_MARK_READ = (401<<16)+(0)+35;         //  消息已读上报
    public static final int URI_IM_MARK_READS = (401<<16)+(0)+36;   //  批量消息已读上报

    public static final int URL_IM_REDPACKET_INFO = (401<<16)+(0)+37;    //  红包消息
    public static final int URI_IM_EMOTION_INFO = (401<<16)+(0)+19;     //  表情消息

    /**
     * 103 and 104 form a request/reply pair outside the main sequence.
     */
    public static final int URI_IM_XM_MSG_REQ = (401<<16)+(0)+103;     // XM消息请求
    public static final int URI_IM_XM_MSG_RES = (401<<16)+(0)+104;    // XM消息回复

    /**
     * Recall codes fill the 300s: 301 and 302 are for one-to-one messages and 303 and 304 for
     * group messages, each result one above its request.
     */
    public static final int URI_IM_CANCEL_MSG = (401<<16)+(0)+301;    // 消息撤回
    public static final int URI_IM_CANCEL_MSG_RES = (401<<16)+(0)+302; //消息撤回结果

    public static final int URI_IM_CANCEL_GROUP_MSG = (401<<16)+(0)+303; //群消息撤回
    public static final int URI_IM_CANCEL_GROUP_MSG_RES = (401<<16)+(0)+304; //群消息撤回结果

}

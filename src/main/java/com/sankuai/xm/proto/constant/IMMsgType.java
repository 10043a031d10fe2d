/*
 * Int codes for point-to-point message kinds, numbered 1 to 18 with no gaps. PubMsgType repeats
 * the same numbering with the same meanings, so a code has the same value in both sets.
 */
package com.sankuai.xm.proto.constant;

/**
 * IMMsgType 点对点消息类型
 *
 */
public class IMMsgType {
    /**
     * 文本消息
     */
    public static final int IM_MSG_TYPE_TEXT = 1;

    /**
     * 音频消息
     */
    public static final int IM_MSG_TYPE_AUDIO = 2;

    /**
     * 视频消息
     */
    public static final int IM_MSG_TYPE_VIDEO = 3;

    /**
     * 图片消息
     */
    public static final int IM_MSG_TYPE_IMAGE = 4;

    /**
     * 日历消息
     */
    public static final int IM_MSG_TYPE_CALENDAR = 5;

    /**
     * 超链接消息
     */
    public static final int IM_MSG_TYPE_LINK = 6;

    /**
     * 多媒体超链接消息
     */
    public static final int IM_MSG_TYPE_MULTI_LINK = 7;

    /**
     * 文件消息
     */
    public static final int IM_MSG_TYPE_FILE = 8;

    /**
     * Type 9 sits between file (8) and personal card (10). Any new type needs a number that is not
     * yet used among 1 to 18.
     */
    public static final int IM_MSG_TYPE_GPS = 9;

    /**
     * 个人名片消息
     */
    public static final int IM_MSG_TYPE_VCARD = 10;

    /**
     * 表情消息
     */
    public static final int IM_MSG_TYPE_EMOTION = 11;

    /**
     * 事件消息
     */
    public static final int IM_MSG_TYPE_EVENT = 12;

    /**
     * 自定义消息
     */
    public static final int IM_MSG_TYPE_CUSTOM = 13;

    /**
     * 通知消息(成员变化等会通过这条消息通知应用层)
     */
    public static final int IM_MSG_TYPE_NOTICE = 14;

    /**
     * 多媒体语音视频消息
     */
    public static final int IM_MSG_TYPE_CALL = 15;

    /**
     * 红包消息
     */
    public static final int IM_MSG_TYPE_REDPACKET = 16;

    /**
     * 通用消息(描述、发送者等公共属性消息可通用)
     */
    public static final int IM_MSG_TYPE_GENERAL = 17;

    /**
     * 群名片消息
     */
    public static final int IM_MSG_TYPE_GVCARD = 18;
}

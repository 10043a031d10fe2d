/*
 * Shared log tag, plus enums naming the push channels and the message types used by listeners.
 */
package com.dianping.wed.utils;

/**
 * Comments
 * Function: 个别常量配置项
 */
public class WeddingChatUtils {
    public final static String LOGTAG = "WeddingMsg";
    public enum PushCategory {
        SHARKPUSH,
    }
    public enum MsgType{
        CHAT,
        DAILY,
        SYSTEM,
        REGISTER
    }
}

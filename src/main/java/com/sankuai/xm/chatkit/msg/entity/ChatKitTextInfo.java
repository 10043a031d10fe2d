/*
 * Holds a text message body together with its font name, size and bold flag, a short code for the
 * encryption type, and a flag marking long-text messages. text is a CharSequence, so it can carry
 * styled spans. toString prints every field for logging.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitTextInfo {

    public CharSequence text;  //消息文本

    public String fontName;    //字体名称

    public int fontSize;       //字体大小

    public boolean bold;       //字体是否处于粗体

    public short cipher_type;  //加密类型

    public boolean isLongText; //是否为长文本消息

    @Override
    public String toString() {
        return "ChatKitTextInfo{" +
                "text='" + text + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                ", bold=" + bold +
                ", cipher_type=" + cipher_type +
                ", isLongText=" + isLongText +
                '}';
    }
}

/*
 * Holds a templated custom message with a title, content and one link, plus an optional extension
 * tree. In that tree, Extention holds a CustomEntity, and CustomEntity holds one jump link, a list
 * of menu buttons, an int type and a protocol version. Only the extension classes implement
 * Serializable; the outer message does not.
 */
package com.sankuai.xm.chatkit.msg.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 自定义消息类型
 */
public class ChatKitCustomInfo {

    public String templateName;
    public String contentTitle;
    public String content;
    public String link;
    public String linkName;

    public static class Extention implements Serializable {

        public CustomEntity custom;   //自定义消息

        public static class CustomEntity implements Serializable {

            public ClinkEntity clink;           //公众号菜单跳转地址
            /**
             * Each entry pairs an action string with a button label; the list is null unless
             * assigned.
             */
            public ArrayList<ButtonsEntity> buttons;  //公众号菜单信息
            public int type;                    //类型
            public double version;              //协议版本号

            public static class ClinkEntity implements Serializable {

                public String link;
                public String name;
            }

            public static class ButtonsEntity implements Serializable {

                public String action;
                public String button;
            }
        }
    }

    public Extention extentionEntity; //扩展数据
}

package com.sankuai.xm.chatkit.msg.entity;

/**
 * 名片消息内容
 */
public class ChatKitVCardInfo {

    public long uid;          //名片对应的uid
    public String name;       //名称
    public String account;    //账号
    public short type;        //名片类型
    public short subtype;     //名片子类型
}

package com.sankuai.xm.chatkit.msg.entity;

/**
 * 语音消息内容
 */
public class ChatKitAudioInfo {

    public short codec;       //编码格式
    public short duration;    //播放时长(秒)
    public String filepath;   //本地路径
    public String url;        //资源URL
}

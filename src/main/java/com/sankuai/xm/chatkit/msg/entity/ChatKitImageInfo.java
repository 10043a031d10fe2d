package com.sankuai.xm.chatkit.msg.entity;

/**
 * 图片消息内容
 */
public class ChatKitImageInfo {

    public int thumbnailWidth;    //缩略图宽
    public int thumbnailHeight;   //缩略图高
    public String picPath;        //本地缩略图路径
    public String type;           //image format, e.g. gif
}

/*
 * Describes a file attachment by remote URL and local path, along with its name, byte size and
 * format.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitFileInfo {

    public String url;          //资源URL
    public String name;         //文件名称
    public long size;           //文件大小(字节)
    public String format;       //文件格式
    public String path;         //本地路径
}

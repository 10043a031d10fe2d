package com.dianping.picassocache;

/**
 * 记录js的名称、hash和内容，作为js缓存的实体存在
 */
public class PicassoJsModel {
    //js文件内容
    public String content;
    //js文件名
    public String name;
    //js内容hash码
    public String hashCode;
}

package com.sankuai.xm.protobase;

/**
 * Pong is ping plus one: 1966080010 and 1966080011.
 */
public class BaseUris {
    // ping/pong消息
    public final static int URI_BASE_PING                  = 1966080010;                  //基础包 心跳请求 用于检测连接
    public final static int URI_BASE_PONG                  = 1966080011;                  //基础包 心跳响应
}

package com.sankuai.xm.proto.bridge;

/**
 * bridge协议
 */

public class BridgeUris {

    // client --> bridge
    /**
     * 登录注册包
     */
    public static final int URI_BRIDGE_REG        = 0x00050001;
    /**
     * 登录注册返回包
     */
    public static final int URI_BRIDGE_REG_RES    = 0x00050002;
    /**
     * ping包
     */
    public static final int URI_BRIDGE_PING       = 0x00050003;
    /**
     * pong包
     */
    public static final int URI_BRIDGE_PONG       = 0x00050004;
    /**
     * 业务线注册信息包
     */
    public static final int URI_BRIDGE_BIZ_REG    = 0x00050005;
    /**
     * 业务线注册返回包
     */
    public static final int URI_BRIDGE_BIZ_REG_RES= 0x00050006;
}

/*
 * Groups short filter-type codes 0 to 3 (none, AES, RSA, RC4), int bridge-type codes that begin
 * with a reserved default of 0, and two int constants named with an EXTRA_ prefix.
 */
package com.sankuai.xm.proto;

/**
 * 引导链接相关的静态常量
 */
public class SignalConstants {

    public static final short FILTER_TYPE_NONE = 0;
    public static final short FILTER_TYPE_AES = 1;
    public static final short FILTER_TYPE_RSA = 2;
    public static final short FILTER_TYPE_RC4 = 3;

    // 保留公共的type值
    public static final int BRIDGE_TYPE_DEFAULT = 0;
    public static final int BRIDGE_TYPE_IM = 1;
    public static final int BRIDGE_TYPE_PUB = 3;
    public static final int BRIDGE_TYPE_CHATROOM = 4;
    /**
     * The codes here are 0, 1, 3 and 4, then 100001; no bridge type with value 2 is defined in
     * this class.
     */
    public static final int BRIDGE_TYPE_OTHERS = 100001;

    public static final int EXTRA_PUSH_PORT = 0x0064;

    public static final int EXTRA_BRIDGE_TYPE = 0x00c8;
}

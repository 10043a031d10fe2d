/*
 * Integer type codes, 0 for MAPI and 1 for JSON, shared as constants.
 */
package com.dianping.babel;

/**
 * 基本常量
 */

public class Constant {
    public static final int TYPE_MAPI = 0;
    public static final int TYPE_JSON = 1;
}

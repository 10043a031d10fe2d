/*
 * Short-typed application id constants. Taken together, the values cover each number from 1
 * through 29 exactly once, plus 10000, so no two constants share an id. Declaration order does not
 * follow numeric order, so find a value by its name rather than by its position in the list. These
 * are compile-time constants, so they are inlined at each use.
 */
package com.sankuai.xm.protobase;

public class ProtoAppid {
    public static final short APPID_XMAPP               = 1;
    public static final short APPID_XMMBP               = 2;
    public static final short APPID_WAIMAI              = 3;
    public static final short APPID_WAIMAI_BIZ          = 4;
    public static final short APPID_HOTEL               = 5;
    public static final short APPID_HOTEL_BIZ           = 6;
    public static final short APPID_MEITUAN             = 7;
    public static final short APPID_MEITUAN_BIZ         = 8;
    public static final short APPID_REICH               = 9;
    public static final short APPID_ITCS                = 11;
    public static final short APPID_ZNYJ                = 10;
    public static final short APPID_BANMA               = 14;
    public static final short APPID_BANMA_ZHONGBAO      = 17;
    public static final short APPID_MAOYAN              = 12;
    public static final short APPID_MAOYAN_BIZ          = 13;
    /**
     * This is the only value outside 1 to 29. At 10000 it is still inside the short range, which
     * ends at 32767, so no cast is needed.
     */
    public static final short APPID_PRIVATE_IMSDK       = 10000;
    public static final short APPID_WAIMAI_FENGHUOTAI = 16;
    public static final short APPID_DIANPING            = 21;
    public static final short APPID_SHANHUI_BIZ         = 20;
    public static final short APPID_DIANPING_BIZ        = 18;
    public static final short APPID_DIANPING_SHOUYIREN  = 19;
    public static final short APPID_DACHE_DRIVER        = 24;
    public static final short APPID_DACHE_USER          = 28;
    public static final short APPID_DACHE_TAX            = 29;
    public static final short APPID_HOTEL_MINSU         = 23;
    public static final short APPID_HOTEL_TRIP_BIZ      = 22;
    public static final short APPID_HOTEL_BIZ_REVENUE   = 25;
    public static final short APPID_HOTEL_PISCES_C      = 26;
    public static final short APPID_HOTEL_PISCES_B      = 27;
    public static final short APPID_HOTEL_BIZ_PMS       = 15;
}

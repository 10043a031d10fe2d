/*
 * String keys for SharedPreferences: a preferences name for the startup page, entry keys for its
 * click link, startup type, skippable version, display seconds and show count, and keys for
 * account status and guide version.
 */
package com.dianping.wedmer.config;

/**
 * SharedPreferences标识
 */

public class SPConstant {
    /* 启动关怀页 SharedPreferences name */
    public static final String SPKEY_WED_STARTUPPAGE = "wedstartuppage";

    /* 网络链接 */
    public static final String CLICKURL = "WEDMERCLICKURL";
    /* 启动方式 */
    public static final String TYPE_STARTUP = "WEDMERSTARTUP";
    /* 可忽略版本 */
    public static final String VERSION = "WEDMERVERSION";
    /* 显示时间 */
    public static final String SHOWSENCOND = "WEDMERSHOWSENCOND";
    /* 显示次数 */
    public static final String TIMES_SHOW = "WEDMERTIMESTOSHOW";

    //账号状态
    public static final String ACCOUNT_STATUS = "wedAccountStatus";

    //关怀页版本号
    public static final String GUIDED_VERSION = "wedGuidedVersion";

    /**
     * Key for order search history, written with the lowercase "wed" prefix like the account keys.
     */
    public static final String ORDER_SEARCH_HISTORY = "wedOrderSearchHistory";
}

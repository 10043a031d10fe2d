/*
 * String constants used as action identifiers; any code that matches on one of them depends on its
 * exact value, so changing a string breaks that match.
 */
package com.dianping.entity;

public class BRAction {
    public static final String BR_DASHBOARD = "com.dianping.dppos.main.DASHBOARD";
    public static final String BR_BANNER = "com.dianping.dppos.main.BANNER";
    public static final String BR_HOME = "com.dianping.dppos.main.HOME";
    public static final String BR_HOME_RESET = "com.dianping.dppos.main.RESET";
    public static final String BR_ADS = "com.dianping.dppos.main.ADS";
    public static final String BR_MODULE = "com.dianping.dppos.main.MODULE";
    public static final String BR_MESSAGE_COUNT_REFRESH = "com.dianping.dppos.main.msgCountRefresh";
    public static final String BR_MAIN_REFRESH = "com.dianping.dppos.main.MAIN_REFRESH";
    /**
     * The name pairs this with BR_MAIN_REFRESH, but its value uses the com.dianping.merchant
     * prefix instead of the com.dianping.dppos.main prefix shared by the constants above it.
     */
    public static final String BR_MAIN_REFRESH_B = "com.dianping.merchant.ACCOUNT_STATUS_CHANGE";

    /**
     * 刷新首页小红点模块的 BR
     */
    public static final String BR_REFRESH_REDDOT_MODULE = "app-merchant-product-ppmfusion:updateRedDot";
    /**
     * 刷新首页所有模块数据的 BR
     */
    public static final String BR_REFRESH_HOME_ALL_DATA = "com.dianping.dppos.home.all.data";
    /**
     * 首页店铺开店进度 BR
     */
    public static final String BR_SHOP_SETTLEDIN_PROGRESS = "com.dianping.dppos.main.SHOPSETTLEDIN";
    /**
     * 首页未读消息 BR
     */
    public static final String BR_ACTION_UNREAD_MSG_COUNT = "com.dianping.dppos.home_unread_mg_count";
    /**
     * This value is in the com.dianping.merchant namespace, so it is a separate identifier from
     * the documented red-dot constant above.
     */
    public static final String BR_REDDOT = "com.dianping.merchant.action.RedAlerts";
}

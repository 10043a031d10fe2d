/*
 * Holds the business id that marks daily-report print tasks in the printer task pool.
 */
package com.dianping.merchant.hui;

public class HuiConstants {
    public static final String PRINT_BIZ_ID = "com.dianping.dpmerchant.action.push.HUIDAILYREPORTPRINT";
}

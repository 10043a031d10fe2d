/*
 * Callback that receives a newly chosen date as a Calendar.
 */
package com.dianping.merchant.t.impl;

import java.util.Calendar;

public interface DateSelectImpl {
    void dateChange(Calendar calendar);
}

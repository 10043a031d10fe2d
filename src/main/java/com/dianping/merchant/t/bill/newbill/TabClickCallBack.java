package com.dianping.merchant.t.bill.newbill;

import android.view.View;

/**
 * Told by TabIndicator when the chosen tab changes.
 */
public interface TabClickCallBack {

    void tabChooseChanged(View v, int prePosition, int currentPositon);
}

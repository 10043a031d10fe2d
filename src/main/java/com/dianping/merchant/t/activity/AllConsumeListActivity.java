/*
 * Shows the all-consume-list screen by setting activity_all_consumelist as its content view.
 */
package com.dianping.merchant.t.activity;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.tuan_dppos.R;

public class AllConsumeListActivity extends MerchantActivity {
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_all_consumelist);
    }
}

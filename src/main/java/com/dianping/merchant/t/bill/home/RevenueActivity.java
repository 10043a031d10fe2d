/*
 * Hosts a Bill_Fragment for the product code and customer id given in the intent, and uses the
 * product name as the title; the fragment is added only on first creation.
 */
package com.dianping.merchant.t.bill.home;

import android.os.Bundle;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.base.activity.MerchantActivity;

public class RevenueActivity extends MerchantActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setTitle(getIntent().getStringExtra("product_name"));
            int product_code = getIntent().getIntExtra("product_code", -1);
            int costomer_id = getIntent().getIntExtra("costomer_id", -2);
            // The defaults -1 and -2 mark a missing extra, and in that case the activity finishes
            // without adding a fragment.
            if (product_code == -1 || costomer_id == -2) {
                finish();
                return;
            }
            Bill_Fragment bill_fragment = Bill_Fragment.newInstance(product_code, costomer_id);
            getSupportFragmentManager().beginTransaction().replace(R.id.root_view, bill_fragment).commit();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_revenue);
    }
}

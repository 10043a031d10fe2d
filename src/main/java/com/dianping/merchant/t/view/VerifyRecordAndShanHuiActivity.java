/*
 * Activity that hosts only NewVerifyRecordFragment, created with an "index" argument of 0 and
 * placed in the window's content view.
 */
package com.dianping.merchant.t.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.merchant.t.fragment.NewVerifyRecordFragment;

public class VerifyRecordAndShanHuiActivity extends MerchantActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putInt("index",0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this,
                NewVerifyRecordFragment.class.getName(), bundle);
        ft.replace(android.R.id.content,fragment, "NewVerifyRecordFragment");
        ft.commitAllowingStateLoss();
        // Runs the queued commit at once, so the fragment is attached before onCreate returns
        // instead of on a later main-thread pass.
        getSupportFragmentManager().executePendingTransactions();
    }

}

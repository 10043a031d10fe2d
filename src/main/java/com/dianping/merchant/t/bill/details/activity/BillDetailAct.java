/*
 * Hosts the receipt list behind one summary row. It reads the "summary" object and "groupmode"
 * from the launching intent and adds a DetailsFragment into R.id.llMain. It also serves as that
 * fragment's TitleCallBack, so the placeholder title set here is replaced by the server's "Title"
 * once a page arrives.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.merchant.t.bill.details.fragment.DetailsFragment;

public class BillDetailAct extends MerchantActivity implements DetailsFragment.TitleCallBack {

    String groupmode="1";
    String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPObject p = getIntent().getParcelableExtra("summary");
        groupmode = getIntent().getStringExtra("groupmode");
        // Without a summary object no fragment is added, and the screen keeps only its bare
        // layout.
        if(p!=null)
        {
            title = "加载中...";
            setTitle(title);
            addFragment(DetailsFragment.getInstance(p, groupmode, this,getIntParam("tuan_refund")));
        }

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bill_detail);
    }

    private void addFragment(DetailsFragment instance){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.llMain, instance, null);
        trans.commit();
    }

    @Override
    public void setTitleValue(String title) {
        setTitle(title);
    }
}

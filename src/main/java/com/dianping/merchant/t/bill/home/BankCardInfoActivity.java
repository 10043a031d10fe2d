/*
 * Shows a bank card's details and offers a customer-service link. onCreate lets the base class set
 * the layout through onSetContentView, then updateUI fills three rows from string extras of the
 * launching intent. The problem entry opens a web page, through TitansIntentUtils, whose URL
 * carries the current shop account id.
 */
package com.dianping.merchant.t.bill.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.utils.TitansIntentUtils;

public class BankCardInfoActivity extends MerchantActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which is assumed to have set the layout by then, because
        // updateUI looks the rows up by id.
        updateUI();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bank_card_info);
    }

    /**
     * Each row's subtitle comes from one intent extra: bank_card_name, bank_name and
     * bank_card_num.
     */
    private void updateUI() {
        ((BasicSingleItem) findViewById(R.id.item_bank_name)).setSubTitle(getIntent().getStringExtra("bank_card_name"));
        ((BasicSingleItem) findViewById(R.id.item_user_name)).setSubTitle(getIntent().getStringExtra("bank_name"));
        ((BasicSingleItem) findViewById(R.id.item_card_num)).setSubTitle(getIntent().getStringExtra("bank_card_num"));

        findViewById(R.id.encountered_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built on each click, so it carries the shop account id current at
                // that moment as userId, with referId fixed at 0.
                String kfUrl = new Uri.Builder()
                        .scheme("https")
                        .authority("kf.dianping.com")
                        .appendPath("csCenter")
                        .appendPath("access")
                        .appendPath("shop_account_bank_steward_dpapp")
                        .appendQueryParameter("userId", "" + DPApplication.instance().accountService().shopAccountId())
                        .appendQueryParameter("referId", "0").toString();
                TitansIntentUtils.startActivity(BankCardInfoActivity.this, kfUrl);
            }
        });
    }
}

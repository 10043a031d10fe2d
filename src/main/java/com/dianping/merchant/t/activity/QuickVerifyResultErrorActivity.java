/*
 * Shows the server error message passed in the error extra and closes when the go-verify button is
 * tapped.
 */
package com.dianping.merchant.t.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.tuan_dppos.R;

public class QuickVerifyResultErrorActivity extends MerchantActivity {
    TextView resultDescView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.quick_verify_result_error_activity);
    }

    private void initView() {
        resultDescView = (TextView) findViewById(R.id.result_desc);
        // The text comes straight from the error extra that the receipt screen sets on failure.
        resultDescView.setText(getIntent().getStringExtra("error"));
        findViewById(R.id.go_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Hosts the verification layout and gives it the profile phone number, the country code and this
 * activity as callback. On success it records the current time and edper in shared preferences,
 * which SettlementCycle.checkEdperDate checks to skip verification for one day. It then opens the
 * change-withdraw-method screen with the extras it received and finishes. Failures and messages
 * are shown as toasts.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.impl.VerificationImpl;
import com.dianping.merchant.t.settlement.widget.VerificationLayout;

public class VerificationActivity extends MerchantActivity implements VerificationImpl{
    VerificationLayout verificationLayout;
    private String phoneNo;
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
    }

    private void initView(){
        verificationLayout = (VerificationLayout) findViewById(R.id.verfication);
    }

    private void init(){
        phoneNo = accountService().profile().getString("PhoneNo");
        countryCode = accountService().countryCode();
        // This activity is passed as both context and the callback that receives the result.
        verificationLayout.setData(this,this, phoneNo, countryCode);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.verification_profile_activity);
        this.dismissProgressDialog();
    }

    private void saveEdperDate(){
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // These keys and this preferences file are exactly what SettlementCycle.checkEdperDate
        // reads.
        sp.edit().putLong("set_settlement_time", System.currentTimeMillis()).commit();
        sp.edit().putString("set_settlement_edper", accountService().edper()).commit();
    }

    @Override
    public void verificationSuccess() {
        saveEdperDate();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SettlementCycle.CHANG_DRAW_ACTIVITY));
        // Forwards the list, product and selection extras from SettlementCycle unchanged to the
        // change screen.
        i.putExtras(getIntent().getExtras());
        startActivity(i);
        // Finishing keeps this screen out of the back stack after success.
        finish();
    }

    @Override
    public void verificationfaile(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showMessage(String msg) {
        showShortToast(msg);
    }
}

/*
 * Lets a user who is not logged in ask for a verification code by account name. A submit click
 * checks the typed name, posts it and shows a progress dialog. On success, the phone, country code
 * and account id from the result are passed to the next screen through a custom-scheme view intent
 * started for a result. On failure the server message is shown. submitAccountReq holds the pending
 * request so the callbacks and the dialog cancel can recognise and clear it, and a RESULT_OK
 * coming back is passed up before this screen closes.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;

public class RetrieveByAccountActivity extends MerchantActivity implements View.OnClickListener {
    EditText accountEditText;
    private String accountName;
    private MApiRequest submitAccountReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.retrieve_byaccount_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts here. A successful child result is forwarded to this activity's
        // caller and the screen closes, so a success unwinds the whole chain, while a cancelled
        // child leaves this screen open for another try.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (checkAccount()) {
                submit();
            }
        }
    }

    private void initView() {
        this.accountEditText = (EditText) this.findViewById(R.id.account);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    private boolean checkAccount() {
        // The text is stored in accountName for submit(). An empty string stops the flow with a
        // toast and puts focus back on the field, but whitespace-only input is not empty and
        // passes.
        accountName = accountEditText.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            showShortToast("账号不能为空");
            accountEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 发送手机验证码
     */
    private void submit() {
        // The channel is sent as the fixed literal "2". The request is kept in submitAccountReq so
        // the callbacks can match it by reference.
        submitAccountReq = mapiPost(
                "https://api.e.dianping.com/mapi/sendverifycodebyaccount.mp", this,
                "accountname", accountName, "channel", "2");
        this.mapiService().exec(submitAccountReq, this);
        showProgressDialog("正在发送验证码...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Identity comparison, so only the request held in submitAccountReq is handled. Clearing
        // the field leaves a later dialog cancel with nothing to abort.
        if (request == submitAccountReq) {
            dismissProgressDialog();
            submitAccountReq = null;
            DPObject submitResult = (DPObject) response.result();
            // The three result fields are forwarded with type "2", the same value as the channel
            // sent in submit(). Request code 1 is not checked when the result returns.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://retrievesendcode"));
            intent.putExtra("phone", submitResult.getString("PhoneNo"));
            intent.putExtra("countrycode", submitResult.getString("InterCode"));
            intent.putExtra("shopaccountid", submitResult.getString("ShopAccountId"));
            intent.putExtra("type", "2");
            startActivityForResult(intent, 1);

        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == submitAccountReq) {
            dismissProgressDialog();
            submitAccountReq = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (submitAccountReq != null) {
            // The pending request is aborted and the field cleared, so a late callback for it no
            // longer matches submitAccountReq.
            mapiService().abort(submitAccountReq, this, true);
            submitAccountReq = null;
        }
    }
}

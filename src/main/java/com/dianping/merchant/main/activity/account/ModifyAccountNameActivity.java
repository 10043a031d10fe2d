/*
 * Lets a signed-in merchant choose a new account name. A submit click runs local checks on the
 * typed name and, only if all pass, posts it with the account's edper value and shows a progress
 * dialog. The request kept in modifyaccountnameReq ties the three callbacks together. Success
 * updates the account service from the returned object and finishes with RESULT_OK, failure toasts
 * the server message, and cancelling the dialog aborts the request.
 */
package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class ModifyAccountNameActivity extends MerchantActivity implements
        View.OnClickListener {

    private EditText userNameEditText;
    private MApiRequest modifyaccountnameReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        userNameEditText = (EditText) findViewById(R.id.username);

        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.modify_account_name_activity);
    }

    /**
     * Checks run in order and stop at the first failure, which focuses the field: empty, same as
     * the stored AccountName, all digits and shorter than 9, then not 6 to 30 letters or digits.
     * For example, "12345678" fails the digit rule, "123456789" passes both rules, and "ab12c"
     * fails the last check for being five characters.
     */
    private void modifyaccountname() {
        String userName = userNameEditText.getText().toString();
        String regex = "^[0-9]*$";
        String regex2 = "[0-9A-Za-z]{6,30}$";
        if (TextUtils.isEmpty(userName)) {
            showAlertDialog("提示", "请输入账号");
            userNameEditText.requestFocus();
        }else if (userName.equals(accountService().profile().getString("AccountName"))){
            showAlertDialog("提示", "不能与原账号相同");
            userNameEditText.requestFocus();
        } else if (userName.matches(regex) && userName.length() < 9) {
            showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
            userNameEditText.requestFocus();
        }else if (!userName.matches(regex2)){
            showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
            userNameEditText.requestFocus();
        } else {
            modifyaccountnameReq = mapiPost(
                    "https://api.merchant.example/mapi/modifyaccountname.mp",
                    ModifyAccountNameActivity.this, "accountname", userName,
                    "edper", accountService().edper());
            mapiService().exec(modifyaccountnameReq, ModifyAccountNameActivity.this);
            showProgressDialog("正在修改账号...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Matching by reference, together with clearing the field on abort, means a callback for a
        // request no longer held falls through and is ignored.
        if (request == modifyaccountnameReq) {
            dismissDialog();
            modifyaccountnameReq = null;
            DPObject dp = (DPObject) response.result();
            accountService().update(dp);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == modifyaccountnameReq) {
            dismissDialog();
            modifyaccountnameReq = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (modifyaccountnameReq != null) {
            mapiService().abort(modifyaccountnameReq, ModifyAccountNameActivity.this, true);
            modifyaccountnameReq = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            modifyaccountname();
        }
    }
}

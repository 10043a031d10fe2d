/*
 * Changes the account password. A submit click validates the three fields and, when they pass,
 * posts the current and new password with the account's edper value behind a progress dialog.
 * checkPwd must run before modifyPwd, because it fills the oldPwd and newPwd fields that the post
 * reads. A reply for the held request updates the account service and closes with RESULT_OK, a
 * failure toasts the server message, and cancelling the dialog aborts the request.
 */
package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class ModifyAccountPwdActivity extends MerchantActivity implements View.OnClickListener {

    private EditText oldEditText;
    private EditText newEditText;
    private EditText newconfirmEditText;
    private Button submitButton;
    private String oldPwd;
    private String newPwd;

    private MApiRequest modifypasswordReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        oldEditText = (EditText) findViewById(R.id.old_pwd);
        newEditText = (EditText) findViewById(R.id.new_pwd);
        newconfirmEditText = (EditText) findViewById(R.id.new_pwd_confirm);
        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.modify_account_pwd_activity);
    }

    private void modifyPwd() {
        // Uses oldPwd and newPwd as left by the last checkPwd call; calling this on its own would
        // post stale or null values.
        modifypasswordReq = mapiPost("https://api.merchant.example/mapi/modifypassword.mp", this,
                "edper", accountService().edper(), "currentpwd", oldPwd, "newpwd", newPwd);

        mapiService().exec(modifypasswordReq, this);
        showProgressDialog("正在修改密码...");
    }


    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Matching by reference and nulling the field means a reply for a request already aborted
        // or finished is ignored.
        if (request == modifypasswordReq) {
            dismissDialog();
            modifypasswordReq = null;
            DPObject dp = (DPObject) response.result();
            accountService().update(dp);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == modifypasswordReq) {
            dismissDialog();
            modifypasswordReq = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (modifypasswordReq != null) {
            mapiService().abort(modifypasswordReq, this, true);
            modifypasswordReq = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The && short-circuits, so the fields are read and checked only for the submit button.
        if (v == submitButton && checkPwd()) {
            modifyPwd();
        }
    }

    private boolean checkPwd() {
        // Starts false, so every branch except the last one fails. Only emptiness and the match of
        // the two new entries are checked, so a single space counts as a password and no length
        // rule applies here.
        boolean flag = false;
        oldPwd = oldEditText.getText().toString();
        newPwd = newEditText.getText().toString();
        String pwdConfirm = newconfirmEditText.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            showShortToast("请输入当前密码");
            oldEditText.requestFocus();
        } else if (TextUtils.isEmpty(newPwd)) {
            showShortToast("请输入新密码");
            newEditText.requestFocus();
        } else if (TextUtils.isEmpty(pwdConfirm)) {
            showShortToast("请确认新密码");
            newconfirmEditText.requestFocus();
        } else if (!newPwd.equals(pwdConfirm)) {
            showShortToast("两次密码不一致");
            newconfirmEditText.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

}

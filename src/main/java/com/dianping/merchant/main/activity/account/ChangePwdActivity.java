/*
 * Changes the account password using the "edper" token passed in the intent. checkPwd validates
 * the current, new and confirmation fields, and modifyPwd posts them. On success, changeSuccess
 * shows a confirmation dialog. The account object is returned as RESULT_OK only when the user taps
 * its button. Back navigation is blocked until a request fails, and cancelling the progress dialog
 * aborts the pending request.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class ChangePwdActivity extends MerchantActivity implements View.OnClickListener{

	private String oldPwd;
	private String newPwd;
	private EditText oldEditText;
	private EditText newEditText;
	private EditText newconfirmEditText;
	private Button submitButton;
	/**
	 * 修改密码
	 */
	private MApiRequest changePwdReq;
	/**
	 * Required intent extra. If it is missing, onCreate finishes immediately.
	 */
	private String edper;
	/**
	 * False until onRequestFailed sets it; canBack returns it, so the screen cannot be left by
	 * going back while no failure has happened.
	 */
	private boolean isCanBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edper = getIntent().getStringExtra("edper");
		if(edper == null){
			showShortToast("缺少必要参数");
			finish();
			return;
		}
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
		setContentView(R.layout.change_pwd_activity);
	}
	/**
	 * Sends the oldPwd and newPwd values captured by the most recent successful checkPwd.
	 */
	private void modifyPwd(){
		changePwdReq = mapiPost("https://api.merchant.example/mapi/modifypassword.mp", this, 
				"edper",edper,
				"currentpwd",oldPwd,
				"newpwd",newPwd
				);
		mapiService().exec(changePwdReq, this);
		showProgressDialog("正在修改密码...");
	}

	@Override
	public void onRequestFinish(MApiRequest apiRequest, MApiResponse apiResponse) {
		// Only the pending password request is handled. Nulling the field keeps
		// onProgressDialogCancel from aborting a request that has already completed.
		if (apiRequest == changePwdReq) {
			dismissDialog();
			changePwdReq = null;
			DPObject dpLoginResult = (DPObject) apiResponse.result();
			// A null result makes changeSuccess do nothing, so the activity stays open with the
			// progress dialog already dismissed.
			changeSuccess(dpLoginResult);
		}
	}

	void changeSuccess(final DPObject dpMerchantAccount){
		if(dpMerchantAccount != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("保存成功。若您的账号还有其他小伙伴使用，请务必将新密码告诉他们哦，以免影响大家使用");
			// setResult and finish run inside the button handler, so the caller gets the updated
			// account only after the user confirms.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					Intent data = new Intent();
					data.putExtra("merchantaccount", dpMerchantAccount);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			builder.show();
		}
	}  

	@Override
	public void onRequestFailed(MApiRequest apiRequest, MApiResponse apiResponse) {
		if (apiRequest == changePwdReq) {
			dismissDialog();
			changePwdReq = null;
			showShortToast(apiResponse.message().content());
			isCanBack = true;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		if (changePwdReq != null) {
			mapiService().abort(changePwdReq, this, true);
			changePwdReq = null;
		}
	}

	@Override
	public boolean canBack() {
		return isCanBack;
	}
	@Override
	public void onClick(View v) {
		if(v == submitButton && checkPwd()){
			modifyPwd();
		}
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a toast and focuses that field. For
	 * example, old "a", new "b" and confirm "c" passes the three emptiness checks and stops at the
	 * mismatch, focusing the confirmation field. The comparison uses equals, so any difference in
	 * spaces or case counts as a mismatch.
	 */
	private boolean checkPwd() {
		boolean result = false;
		oldPwd = oldEditText.getText().toString();
		newPwd = newEditText.getText().toString();
		String pwdConfirm = newconfirmEditText.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			this.showShortToast("请输入当前密码");
			oldEditText.requestFocus();
		} else if (TextUtils.isEmpty(newPwd)) {
			this.showShortToast("请输入新密码");
			newEditText.requestFocus();
		}  else if (TextUtils.isEmpty(pwdConfirm)){
			this.showShortToast("请确认新密码");
			newconfirmEditText.requestFocus();
		} else if (!newPwd.equals(pwdConfirm)) {
			this.showShortToast("两次密码不一致");
			newconfirmEditText.requestFocus();
		} else {
			result = true;
		}

		return result;
	}
}

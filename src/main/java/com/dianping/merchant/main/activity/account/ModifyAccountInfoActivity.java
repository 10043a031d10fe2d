/*
 * Shows the signed-in account's name, shop and masked phone number from the account service
 * profile. It then requests fresh data with the edper token and redraws once the profile has been
 * updated. Each row opens a screen to change the name, password or phone. Any RESULT_OK from those
 * screens redraws the info and sets updateAcount, so that leaving this screen reports RESULT_OK to
 * its own caller.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class ModifyAccountInfoActivity extends MerchantActivity implements View.OnClickListener{

	private TextView userNameText;
	private TextView shopNameText;
	private TextView phoneNoText;
	private MApiRequest loginbyedperReq;
	/**
	 * Set once a child screen returns RESULT_OK. canBack reads it to decide whether to call
	 * setResult(RESULT_OK) before leaving.
	 */
	private boolean updateAcount = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The cached profile is drawn first, so the fields have content while the refresh request
		// is still pending.
		showAccountInfo();
		requestAccountInfo();
	}

	private void initView() {
		userNameText = (TextView) findViewById(R.id.username);
		shopNameText = (TextView) findViewById(R.id.shopname);
		phoneNoText = (TextView) findViewById(R.id.phoneno);
		findViewById(R.id.accountname_item).setOnClickListener(this);
		findViewById(R.id.pwd_item).setOnClickListener(this);
		findViewById(R.id.phoneno_item).setOnClickListener(this);

	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.modify_account_info_activity);
	}
	private void showAccountInfo() {
		shopNameText.setText(accountService().profile().getString("ShopName"));
		userNameText.setText(accountService().profile().getString("AccountName"));
		String phoneNo = accountService().profile().getString("PhoneNo");
		// Only 11-character numbers are masked. For example, "13812345678" becomes "138" + "****"
		// + "5678", and numbers of any other length are shown in full.
		if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() == 11) {
			phoneNo = phoneNo.substring(0,3) + "****" + phoneNo.substring(7);
		}
		// The country code from the account service is shown in parentheses before the number.
		phoneNoText.setText("("+accountService().countryCode()+")"+phoneNo);
	}
	//联网获取用户信息
	void requestAccountInfo() {
		loginbyedperReq= mapiPost("https://api.merchant.example/mapi/loginbyedper.mp", this, "edper", accountService().edper());
		mapiService().exec(loginbyedperReq, this);
		showProgressDialog("正在加载数据...");
	}
	@Override
	public void onRequestFinish(MApiRequest apiRequest, MApiResponse apiResponse) {
		if (apiRequest == loginbyedperReq) {
			dismissDialog();
			loginbyedperReq = null;
			final DPObject dpLoginResult = (DPObject) apiResponse.result();
			// The profile is updated before showAccountInfo runs, because that method reads
			// everything from accountService().profile().
			accountService().update(dpLoginResult);

			showAccountInfo();
		}
	}
	@Override
	public void onRequestFailed(MApiRequest apiRequest, MApiResponse apiResponse) {
		if (apiRequest == loginbyedperReq) {
			dismissDialog();
			loginbyedperReq = null;
		}
	}
	@Override
	public void onProgressDialogCancel() {
		if (loginbyedperReq != null) {
			mapiService().abort(loginbyedperReq, this, true);
			loginbyedperReq = null;
			// After an abort, the screen is redrawn from whatever profile is cached.
			showAccountInfo();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accountname_item) {
			// All three rows use the same request code, so onActivityResult treats every child
			// screen alike.
			startActivityForResult("dpmer://modifyaccountname", 1);
		}else if (v.getId() == R.id.pwd_item) {
			startActivityForResult("dpmer://modifyaccountpwd", 1);
		}else if (v.getId() == R.id.phoneno_item) {
			startActivityForResult("dpmer://modifyaccountsendcode", 1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(RESULT_OK == resultCode){
			showAccountInfo();
			updateAcount = true;
		}
	}
	@Override
	public boolean canBack() {
		if (updateAcount) {
			// The result is set before super.canBack decides whether leaving is allowed.
			setResult(RESULT_OK);
		}
		return super.canBack();
	}

}

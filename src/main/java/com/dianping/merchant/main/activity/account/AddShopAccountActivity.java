/*
 * Creates a new sub-account tied to one shop. The user picks a shop on a shop-list screen (request
 * 1) and a privilege set on a privileges screen (request 2); the picks are kept in fields and
 * shown as item subtitles. On submit, the name, password and phone are validated in turn, a shop
 * and privileges are required, and one create request is posted. A successful response shows the
 * server's Content text and finishes with RESULT_OK; cancelling the progress dialog aborts the
 * request.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.view.NovaBasicSingleItem;

public class AddShopAccountActivity extends MerchantActivity implements View.OnClickListener{
	private EditText accountEditText;
	private EditText pwdEditText;
	private NovaBasicSingleItem chooseshopBasicSingleItem;
	private NovaBasicSingleItem choosepowerBasicSingleItem;
	private MApiRequest addShopAccountReq;
	/**
	 * 0 means no shop chosen yet; addShopAccount refuses to submit while it stays 0.
	 */
	private int shopId;
	private String shopName;
	private PhoneNumberLayout mPhoneNumberLayout;
	private String moduleName;
	private String functionIds;
	/**
	 * Becomes true only after the privileges screen returns RESULT_OK, and is never reset;
	 * submission requires it.
	 */
	private boolean ifFuntionModified;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Bound to this activity after the other views are wired.
		mPhoneNumberLayout = (PhoneNumberLayout)this.findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
		mPhoneNumberLayout.setInputHint("必填，用于发送通知短信");
	}

	private void initView() {
		accountEditText = (EditText) findViewById(R.id.account);
		pwdEditText = (EditText) findViewById(R.id.pwd);
		chooseshopBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.chooseshop);
		choosepowerBasicSingleItem = (NovaBasicSingleItem) findViewById(R.id.choosepower);
		chooseshopBasicSingleItem.setOnClickListener(this);
		choosepowerBasicSingleItem.setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.add_shopaccount_activity);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.chooseshop){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bindshoplist"));
			// The current pick is passed so the list can mark it; before any pick these are null
			// and 0.
			intent.putExtra("selectshopname", shopName);
			intent.putExtra("selectshopid", shopId);
			startActivityForResult(intent,1);
		}else if(v.getId() == R.id.choosepower){
			startActivityForResult("dpmer://bindprivileges",2);
		}else if(v.getId() == R.id.btn_add){
			addShopAccount();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 1){
			DPObject dpObject = (DPObject) data.getParcelableExtra("shopinfo");
			// Only a BindShopInfoDo object updates the selection; anything else leaves the
			// previous shop in place.
			if(DSUtils.isDPObjectof(dpObject, "BindShopInfoDo")) {
				shopName = dpObject.getString("ShopName");
				shopId = dpObject.getInt("ShopId");
				chooseshopBasicSingleItem.setSubTitle(shopName);
			}
		}else if(resultCode == RESULT_OK && requestCode == 2){
			moduleName = data.getStringExtra("modulename");
			functionIds = data.getStringExtra("functionids");
			choosepowerBasicSingleItem.setSubTitle(moduleName);
			// Any OK return from the privileges screen counts as a choice, whatever ids it
			// carried.
			ifFuntionModified = true;
		}
	}

	private void addShopAccount(){
		String name = accountEditText.getText().toString();
		String pwd = pwdEditText.getText().toString();
		String phoneno = mPhoneNumberLayout.getPhoneNumber();
		String intercode = mPhoneNumberLayout.getCountryCode();

		// The checks short-circuit, so only the first failing field's alert is shown and focused
		// (name before password before phone).
		if(checkName(name) && checkPwd(pwd) && checkPhone(phoneno)){
			if(shopId == 0){
				showAlertDialog("提示", "请选择门店");
			}else if(!ifFuntionModified){
				showAlertDialog("提示", "权限不能为空，请选择权限");
			}else{
				// Sent with fixed values isnew "true", iffuntionmodified "1" and currentaccountid
				// "0"; shopId goes out as its decimal string and the session's edper is included.
				addShopAccountReq = mapiPost("https://api.service.example/mapi/createorupdateaccount.mp", this,
						"accountname", name,
						"password", pwd,
						"functionids", "",
						"mobileno", phoneno,
						"intercode", intercode,
						"shopid", shopId + "",
						"isnew", "true",
						"iffuntionmodified", "1",
						"currentaccountid", "0",
						"functionids", functionIds,
						"edper", accountService().edper());
				mapiService().exec(addShopAccountReq, this);
				showProgressDialog("正在新增账号...");
			}
		}
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// The dialog is dismissed for any finished request, before the identity check.
		dismissDialog();
		if(request == addShopAccountReq){
			addShopAccountReq = null;
			DPObject dpObject = (DPObject) response.result();
			showShortToast(dpObject.getString("Content"));
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissDialog();
		// The failure message is shown for any failed request, not only the add request.
		showShortToast(response.message().content());
		if(request == addShopAccountReq){
			addShopAccountReq = null;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Clearing the reference after abort means a late response no longer matches in
		// onRequestFinish.
		if(addShopAccountReq != null){
			mapiService().abort(addShopAccountReq, this, true);
			addShopAccountReq = null;
		}
	}

	private boolean checkName(String name){
		boolean result = false;
		// matches() tests the whole string. "12345678" is all digits with length 8, so the first
		// rule rejects it; "123456789" passes both rules; "abc12" has only 5 characters and fails
		// the second.
		String number = "^[0-9]*$";
		String anumber = "[0-9A-Za-z]{6,30}$";

		if(TextUtils.isEmpty(name)){
			showAlertDialog("提示", "请输入账号");
			accountEditText.requestFocus();
		}else if(name.matches(number) && name.length() < 9){
			showAlertDialog("提示", "账号需包含字母，或者为大于8位的纯数字！");
			accountEditText.requestFocus();
		}else if(!name.matches(anumber)){
			showAlertDialog("提示", "账号应由6-30位英文或数字组成");
			accountEditText.requestFocus();
		}else{
			result = true;
		}

		return result;
	}

	private boolean checkPwd(String pwd){
		boolean result = false;
		if(TextUtils.isEmpty(pwd)){
			showAlertDialog("提示", "请输入密码");
			pwdEditText.requestFocus();
		}else if(pwd.length() < 6 || pwd.length() > 32){
			showAlertDialog("提示", "密码长度6-32位");
			pwdEditText.requestFocus();
		}else{
			result = true;
		}

		return result;
	}

	private boolean checkPhone(String phoneno){
		boolean result = false;
		// Unlike the other checks, this one reports through a toast rather than a dialog.
		if(!OtherUtils.checkPhoneNo(phoneno)){
			showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
		}else{
			result = true;
		}
		return result;
	}
}

/*
 * Binds a new phone number to the account identified by the "edper" intent extra, then opens the
 * change-password screen with the token returned by the bind call. A click on the submit button
 * runs checkPhone, and modifyPhone then posts the number and country code. onRequestFinish
 * replaces edper with the response's "Edper" and calls go2ChangePwd. Whatever that screen returns
 * reaches changeSuccess, which sets this activity's result and finishes. Back navigation stays
 * blocked until a bind request fails.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.PhoneNumberLayout;

public class ChangePhoneActivity extends MerchantActivity implements View.OnClickListener{

	/**
	 * Holds the bind response. It is overwritten only when the password screen returns RESULT_OK
	 * with data, so otherwise the bind response itself is passed to changeSuccess.
	 */
	private DPObject dpLoginResult;
	private String phoneNo;
	private String countryCode;
	EditText phoneEditText;
	private Button submitButton;
	private PhoneNumberLayout mPhoneNumberLayout;

	/**
	 * 绑定手机号
	 */
	private MApiRequest changePhoneReq;
	private String edper;
	/**
	 * Starts false and becomes true only in onRequestFailed; canBack returns it, so leaving is
	 * refused until a failure has occurred.
	 */
	boolean isCanBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the token the activity finishes before initView runs, so no listeners are
		// attached.
		edper = getIntent().getStringExtra("edper");
		if(edper == null){
			showShortToast("缺少必要参数");
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.phone);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
		mPhoneNumberLayout.setInputHint("需要绑定的手机号");
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.change_phone_activity);
	}
	/**
	 * Relies on phoneNo and countryCode having just been set by onClick and checkPhone.
	 */
	private void modifyPhone(){
		changePhoneReq = mapiPost("https://api.merchant.example/mapi/bindphone.mp", this, 
				"edper",edper,
				"phoneno",phoneNo,
				"intercode",countryCode
				);
		mapiService().exec(changePhoneReq, this);
		showProgressDialog("正在绑定手机号...");
	}

	@Override
	public void onRequestFinish(MApiRequest apiRequest, MApiResponse apiResponse) {
		// The identity check ignores callbacks for any other request, and clearing the field tells
		// onProgressDialogCancel there is nothing left to abort.
		if (apiRequest == changePhoneReq) {
			dismissDialog();
			changePhoneReq = null;
			dpLoginResult = (DPObject) apiResponse.result();
			// The token from the response replaces the incoming one, so the password screen
			// receives the new value.
			edper = dpLoginResult.getString("Edper");
			go2ChangePwd();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest apiRequest, MApiResponse apiResponse) {
		if (apiRequest == changePhoneReq) {
			dismissDialog();
			changePhoneReq = null;
			showShortToast(apiResponse.message().content());
			isCanBack = true;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		if (changePhoneReq != null) {
			mapiService().abort(changePhoneReq, this, true);
			changePhoneReq = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The country code is read on every click, before the button check and the validation.
		countryCode = mPhoneNumberLayout.getCountryCode();
		if(v == submitButton && checkPhone()){
			modifyPhone();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

		// If the password screen was cancelled or returned no data, dpLoginResult still holds the
		// bind response. changeSuccess then reports RESULT_OK with that object.
		if(RESULT_OK == resultCode){
			if(data != null){
				dpLoginResult = (DPObject) data.getParcelableExtra("merchantaccount");
			}
		}
		changeSuccess(dpLoginResult);
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
	private void go2ChangePwd(){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changepwd"));
		intent.putExtra("edper", edper);
		startActivityForResult(intent, 1);
	}
	/**
	 * With a null account, the activity finishes without calling setResult.
	 */
	void changeSuccess(final DPObject dpMerchantAccount){
		if(dpMerchantAccount != null){
			Intent data = new Intent();
			data.putExtra("merchantaccount", dpMerchantAccount);
			setResult(RESULT_OK, data);
		}
		finish();
	}  

	@Override
	public boolean canBack() {
		return isCanBack;
	}
	/**
	 * Stores the entered number in phoneNo as a side effect. An invalid number shows a toast and
	 * moves focus back to the input, and the method returns false.
	 */
	private boolean checkPhone(){
		boolean result = false;
		phoneNo = mPhoneNumberLayout.getPhoneNumber();

		if (!OtherUtils.checkPhoneNo(phoneNo)) {
			this.showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
		} else {
			result = true;
		}
		return result;
	}
}

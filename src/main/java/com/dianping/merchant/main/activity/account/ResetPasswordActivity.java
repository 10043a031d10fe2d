/*
 * Finishes registration. It reads the phone, country code and account creation result passed by
 * RegisterByPhoneActivity, shows the new account name, and lets the user set a password. A
 * successful password change triggers a login with the account name and new password. A successful
 * login saves the account to history, updates the account service, goes home and returns RESULT_OK
 * to the caller.
 */
package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AccountHisHelper;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.OtherUtils;

public class ResetPasswordActivity extends MerchantActivity implements View.OnClickListener {
	TextView tipTextView;
	EditText newEditText;
	EditText newconfirmEditText;
	Button submitButton;

	private String phone;
	private String countryCode;
	private String newPwd;
	DPObject dpCreateAccountResult;
	int shopaccountId;
	private String username;

	private MApiRequest resetPwdReq;
	private MApiRequest loginReq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		countryCode = getIntent().getStringExtra("countrycode");
		dpCreateAccountResult = (DPObject) getIntent().getParcelableExtra("dpcreateaccountresult");
		// Without a valid phone or the creation result, the screen toasts and finishes before
		// initView runs, so no views are bound.
		if (!OtherUtils.checkPhoneNo(phone) || dpCreateAccountResult == null) {
			this.showShortToast("缺少必要参数");
			finish();
		} else {
			initView();
			// The id and account name from the creation result are what the password change and
			// the later login apply to.
			shopaccountId = dpCreateAccountResult.getInt("ShopAccountId");
			username = dpCreateAccountResult.getString("AccountName");

			tipTextView.setText("入驻成功，您的账号为：\n" + username);
		}
	}

	@Override
	protected void onSetContentView() {
		this.setContentView(R.layout.reset_password_activity);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			if (checkPwd()) {
				resetPwd();
			}
		}

	}

	private void initView() {
		tipTextView = (TextView) findViewById(R.id.tip);
		newEditText = (EditText) findViewById(R.id.new_pwd);
		newconfirmEditText = (EditText) findViewById(R.id.new_pwd_confirm);
		submitButton = (Button) findViewById(R.id.submit);

		submitButton.setOnClickListener(this);
	}

	private boolean checkPwd() {
		newPwd = newEditText.getText().toString();
		String pwdConfirm = newconfirmEditText.getText().toString();

		// The checks run in order: empty password, empty confirmation, then mismatch, focusing the
		// field at fault. For example, "abc" and "abd" fail only the last check.
		if (TextUtils.isEmpty(newPwd)) {
			this.showShortToast("请输入密码");
			newEditText.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(pwdConfirm)) {
			this.showShortToast("请确认密码");
			newconfirmEditText.requestFocus();
			return false;
		}

		if (!newPwd.equals(pwdConfirm)) {
			this.showShortToast("两次密码不一致");
			newconfirmEditText.requestFocus();
			return false;
		}

		return true;
	}

	private void resetPwd() {
		resetPwdReq = mapiPost("https://api.e.dianping.com/mapi/changepwd.mp", this, "phoneno", phone,
				"intercode", countryCode, "password", newPwd, "shopaccountid", shopaccountId + "");  //countryCode 国家编码参数
		mapiService().exec(resetPwdReq, this);
	}

	void login() {
		loginReq = mapiPost("https://api.e.dianping.com/mapi/login.mp", this, "user", username, "pass", newPwd);
		mapiService().exec(loginReq, this);
		this.showProgressDialog("正在登录...");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		if (request == resetPwdReq) {
			resetPwdReq = null;
			DPObject dpResetPwdResult = (DPObject) response.result();
			// The server's Content message is toasted, then login follows at once with the
			// password just set.
			this.showShortToast(dpResetPwdResult.getString("Content"));
			login();
		} else if (request == loginReq) {
			loginReq = null;
			DPObject dpLoginResult = (DPObject) response.result();
			// The account name goes into history and the login result goes to the account service
			// before going home.
			AccountHisHelper.intance(this).addHistoryAccount(this, username);
			accountService().update(dpLoginResult);
			IntentUtils.goHome(this);
			// RESULT_OK makes RegisterByPhoneActivity's onActivityResult finish as well.
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		if (request == resetPwdReq) {
			resetPwdReq = null;
		} else if (request == loginReq) {
			loginReq = null;
		}
		this.showShortToast(response.message().content());
	}

	@Override
	public void onProgressDialogCancel() {
		// Only login shows a progress dialog; a cancel aborts the first in-flight request found.
		if (resetPwdReq != null) {
			mapiService().abort(resetPwdReq, this, true);
			resetPwdReq = null;
		} else if (loginReq != null) {
			mapiService().abort(loginReq, this, true);
			loginReq = null;
		}
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}

/*
 * Logs in an additional account: the entered name and password are posted to the login endpoint,
 * and the response decides the next step. The response flags can redirect to phone binding,
 * password change or integrity verification screens, block the account with a toast, or accept it.
 * An accepted account is returned to the caller as a "merchantaccount" extra, tagged with
 * loginfrom "dp", and the screen finishes.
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
import com.dianping.util.KeyboardUtils;

public class AddAccountActivity extends MerchantActivity implements View.OnClickListener {

	private EditText accountEdit;
	private EditText pwdEdit;
	private MApiRequest addAccountReq;
	/**
	 * Kept after the response so onActivityResult can still return it when integrity verification
	 * comes back without data.
	 */
	private DPObject dpLoginResult;
	/**
	 * Request code that lets onActivityResult tell integrity verification apart from the
	 * phone-binding (1) and password-change (2) screens.
	 */
	public final int REQUEST_INTEGRITY_VERFICATION = 0xff61;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onPause() {
		// Hides the keyboard before the screen goes to the background.
		KeyboardUtils.hideSoftKeyboard(pwdEdit);
		super.onPause();
	}

	private void initView(){
		accountEdit = (EditText) findViewById(R.id.account);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	@Override
	protected void onSetContentView(){
		setContentView(R.layout.add_account_activity);
	}

	private void addAccount(){
		String name = accountEdit.getText().toString();
		String pass = pwdEdit.getText().toString();

		// Spaces are removed only for this emptiness test, so "  " counts as empty, but the name
		// is sent with its spaces; the password is not trimmed, so a spaces-only password passes.
		if(TextUtils.isEmpty(name.replace(" ", ""))){
			showAlertDialog("提示", "请输入用户名");
			accountEdit.requestFocus();
		}else if(TextUtils.isEmpty(pass)){
			showAlertDialog("提示", "请输入密码");
			pwdEdit.requestFocus();
		}else{
			// Non-null while a request is in flight, so repeated taps on the add button do not
			// send a second login.
			if(addAccountReq == null){
				addAccountReq = mapiPost("https://api.service.example/mapi/login.mp", this, "user", name, "pass", pass);
				mapiService().exec(addAccountReq, this);
				showProgressDialog("请稍候...");
			}
		}
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if(request == addAccountReq){
			dismissDialog();
			// Cleared before handling the result so a later tap can send a new request.
			addAccountReq = null;

			dpLoginResult = (DPObject) response.result();

			// Checks run in a fixed order: phone binding, then password change, then
			// InterceptRequirement 1 (verification) or 2 (blocked); only when none applies is the
			// account accepted.
			if (dpLoginResult.getBoolean("NeedBindPhone")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changephone"));
				intent.putExtra("edper", dpLoginResult.getString("Edper"));
				startActivityForResult(intent,1);
			} else if (dpLoginResult.getBoolean("NeedChangePwd")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changepwd"));
				intent.putExtra("edper", dpLoginResult.getString("Edper"));
				startActivityForResult(intent,2);
			}else if(dpLoginResult.getInt("InterceptRequirement") == 1){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://integrityverification"));
                intent.putExtra("phone",dpLoginResult.getString("PhoneNo"));
                startActivityForResult(intent,REQUEST_INTEGRITY_VERFICATION);
            }else if (dpLoginResult.getInt("InterceptRequirement") == 2) {
                // The screen stays open so another account can be tried.
                showShortToast("该帐号已被屏蔽登录");
            } else {
				addAccountSuccess(dpLoginResult);
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if(request == addAccountReq){
			dismissDialog();
			addAccountReq = null;
			showShortToast(response.message().content());
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_add){
			addAccount();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any screen that returns a "merchantaccount" extra supplies the account directly. With no
		// data, only integrity verification falls back to the saved login result; codes 1 and 2
		// without data leave the screen open.
		if(resultCode == RESULT_OK){
			if(data != null){
				DPObject dpMerchantAccount = (DPObject) data.getParcelableExtra("merchantaccount");
				addAccountSuccess(dpMerchantAccount);
			}else{
			    if(requestCode == REQUEST_INTEGRITY_VERFICATION){
					addAccountSuccess(dpLoginResult);
				}
			}
		}
	}

	/**
	 * With a null account no result is set, so the caller sees Android's default RESULT_CANCELED,
	 * but the screen still finishes.
	 */
	private void addAccountSuccess(DPObject dpMerchantAccount){
		if(dpMerchantAccount != null){
		    Intent data = new Intent();
		    // Builds an edited copy of the account that adds loginfrom="dp" before returning it.
		    data.putExtra("merchantaccount", dpMerchantAccount.edit().putString("loginfrom", "dp").generate());
		    setResult(RESULT_OK,data);
		}
		finish();
	}
}

/*
 * Verifies the current phone number before a number change. The field is filled from the stored
 * profile number and locked; the user requests a code, then submits the six-character code. Both
 * posts read phoneNo and countryCode, copied from the layout on each click, and their replies are
 * matched in the shared callbacks by reference. A successful code request locks the send button
 * for a 60-second countdown. A successful check opens the next screen for result, and a RESULT_OK
 * from it closes this screen too with the same result.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.ClearEditText;
import com.dianping.widget.PhoneNumberLayout;

public class ModifyAccountSendcodeActivity extends MerchantActivity implements View.OnClickListener {

	private PhoneNumberLayout mPhoneNumberLayout;
	private Button sendCodeButton;
	private Button submitButton;
	private EditText codeEditText;
	private TimeCount time;
	private String code;
	private String countryCode;

	private MApiRequest sendCodeReq;
	private MApiRequest checkCodeReq;

	private String phoneNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		// Total 60000 ms with 1000 ms ticks, shown as millisUntilFinished / 1000 with integer
		// division, so 30999 ms reads as 30.
		time = new TimeCount(60000, 1000);

		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
		// The number comes from the stored profile PhoneNo rather than from user input.
		mPhoneNumberLayout.setPhoneNumber(accountService().profile().getString(
				"PhoneNo"));
		mPhoneNumberLayout.setCountryCode(accountService().countryCode(),accountService().region());
		mPhoneNumberLayout.setLabel("原手机号");
		// The layout is disabled and its edit text made unfocusable so the stored number cannot be
		// edited here.
		mPhoneNumberLayout.setEnabled(false);
		((ClearEditText) mPhoneNumberLayout.getEditText())
				.setFocusable(false);

	}

	private void initView() {
		codeEditText = (EditText) findViewById(R.id.code);
		submitButton = (Button) findViewById(R.id.submit);
		sendCodeButton = (Button) findViewById(R.id.send_code);

		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.modify_account_sendcode_activity);
	}

	@Override
	public void onClick(View v) {
		phoneNo = mPhoneNumberLayout.getPhoneNumber();
		countryCode = mPhoneNumberLayout.getCountryCode();
		if (v == sendCodeButton) {
			if (checkPhone()) {
				sendCode();
			}
		} else if (v == submitButton) {
			if (checkCode()) {
				submit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored; any child returning RESULT_OK ends this screen with
		// RESULT_OK as well.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void sendCode() {
		// A non-null sendCodeReq marks a pending request, so extra taps add nothing; each callback
		// path and the cancel handler clear it.
		if (sendCodeReq == null) {
			sendCodeReq = mapiPost(
					"https://api.merchant.example/mapi/sendverifycode.mp", this,
					"phoneno", phoneNo, "intercode", countryCode, "mobileverifytype",
					"2", "edper", accountService().edper());
			mapiService().exec(sendCodeReq, this);
		}
	}

	private void submit() {
		// The locked number still goes through checkPhone, so a stored number that fails
		// OtherUtils.checkPhoneNo blocks both steps.
		if (checkPhone()) {
			checkCodeReq = mapiPost(
					"https://api.merchant.example/mapi/checkverifycode.mp", this,
					"verifycode", code, "phoneno", phoneNo, "intercode", countryCode,
					"mobileverifytype", "2", "edper", accountService().edper());
			mapiService().exec(checkCodeReq, this);
			showProgressDialog("正在验证...");

		}
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		dismissDialog();
		if (request == sendCodeReq) {
			sendCodeReq = null;
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.light_gray));
			sendCodeButton.setText("发送验证码(60)");
			time.start();
			DPObject dp = (DPObject) response.result();
			showShortToast(dp.getString("Content"));
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
			// No account update happens here; a passed check only opens the next screen, started
			// with request code 1.
			startActivityForResult("dpmer://modifyaccountphone", 1);
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		// The dismiss and the server toast run for either request; clearing the matching field
		// then allows a retry.
		dismissDialog();
		showShortToast(response.message().content());
		if (request == sendCodeReq) {
			sendCodeReq = null;
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Aborts at most one request per cancel, and checks the check request first.
		if (checkCodeReq != null) {
			mapiService().abort(checkCodeReq, this, true);
			checkCodeReq = null;
		} else if (sendCodeReq != null) {
			mapiService().abort(sendCodeReq, this, true);
			sendCodeReq = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private boolean checkPhone() {
		boolean flag = true;
		if (!OtherUtils.checkPhoneNo(phoneNo)) {
			flag = false;
			showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
		}
		return flag;
	}

	private boolean checkCode() {
		boolean flag = true;
		code = codeEditText.getText().toString();
		// Only the length counts, so any six characters pass locally and "12345" does not.
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			flag = false;
			showShortToast("请输入正确的验证码");
			codeEditText.requestFocus();
		}
		return flag;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.text_color_blue));
			sendCodeButton.setText("发送验证码");
			// Clickable is restored last, after the blue color and plain label, ending the lock
			// begun in onRequestFinish.
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(
					R.color.light_gray));
			sendCodeButton.setText("发送验证码("
					+ millisUntilFinished / 1000 + ")");
		}
	}
}

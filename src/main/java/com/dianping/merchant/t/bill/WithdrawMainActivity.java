/*
 * Withdrawal screen that requires a verification code before submitting. onCreate reads amount,
 * product code, account id and phone number from the intent, masks the phone number and wires the
 * send-code button, the code field and the submit button. A finished send-code request starts a
 * 60-second TimeCount lock on the send button; submitting checks the code, posts everything and,
 * when that request finishes, opens the result screen with the response and closes this one. Both
 * requests share onRequestFinish and onRequestFailed, told apart by comparing against the stored
 * request fields.
 */
package com.dianping.merchant.t.bill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.StringConvertUtils;
import com.dianping.widget.ClearEditText;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;

public class WithdrawMainActivity extends MerchantActivity {
	private String productCodeStr;
	private String amount;
	private String formatAmount;
	private String accountId;
	private String phoneNum;
	private ClearEditText codeEditText;
	private TextView phoneNumView;
	private NovaButton submitButton;
	private NovaButton codeButton;
	private TimeCount timeCountter;
	private MApiRequest withDrawRequest;
	private MApiRequest sendCodeRequest;
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_withdraw_main);
		amount = getIntent().getStringExtra("amount");
		productCodeStr = getIntent().getStringExtra("productCode");
		accountId = getIntent().getStringExtra("accountId");
		phoneNum = getIntent().getStringExtra("phoneNum");
		// Only a non-empty number is masked, so the "--" fallback inside encryptPhoneNumber is not
		// reached from here.
		if (phoneNum != null && !"".equals(phoneNum)) {
			phoneNum = encryptPhoneNumber(phoneNum);
		}
		TextView withdrawTextView = (TextView) findViewById(R.id.withdraw_amount);
		if (amount != null && !"".equals(amount)) {
			// An amount that does not parse as a number is shown unformatted instead.
			try {
				formatAmount = StringConvertUtils.formatMoney(Double
						.parseDouble(amount));
			} catch (Exception e) {
				formatAmount = amount;
			}
		}
		withdrawTextView.setText(formatAmount);
		submitButton = (NovaButton) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCode()) {
					GAHelper.instance().contextStatisticsEvent(
							WithdrawMainActivity.this, "tixian", null, "tap");
					submitWithdrawInfo();
				}
			}
		});
		// Must come after setOnClickListener, which makes a view clickable; the button starts
		// disabled and dimmed until the code field has text.
		submitButton.setClickable(false);
		submitButton.getBackground().setAlpha(
				submitButton.isClickable() ? 255 : 100);
		codeButton = (NovaButton) findViewById(R.id.send_code);
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAHelper.instance().contextStatisticsEvent(
						WithdrawMainActivity.this, "sendverifycode", null,
						"tap");
				sendVerifyCode();
			}
		});
		codeEditText = (ClearEditText) findViewById(R.id.code);
		codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean canSubmit = false;
				// Any non-blank text enables submit; the exact six-character rule is applied only
				// on tap, by checkCode.
				if (s != null && !"".equals(s.toString().trim())) {
					canSubmit = true;
				}
				submitButton.setClickable(canSubmit);
				submitButton.getBackground().setAlpha(canSubmit ? 255 : 100);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phoneNumView = (TextView) findViewById(R.id.phone_num);
		phoneNumView.setText(phoneNum);
		// 60000 ms in 1000 ms steps; it is started only after the send-code request finishes.
		timeCountter=new TimeCount(60000, 1000, codeButton,this);
	}

	@Override
	public void onDestroy() {
		// Cancelled so no tick or finish callback touches the button after the screen is gone.
		if (timeCountter != null) {
			timeCountter.cancel();
		}
		super.onDestroy();
	}

	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		dismissDialog();
		if (request == sendCodeRequest) {
			sendCodeRequest = null;
			// The label is set to the full 60 seconds here so it reads correctly before the
			// timer's first tick arrives.
			codeButton.setClickable(false);
			codeButton.setTextColor(getResources().getColor(
					R.color.light_gray));
			codeButton.setText("发送验证码(60)");
			timeCountter.start();
			showShortToast(((DPObject) response.result()).getString("Msg"));
		} else if (request == withDrawRequest) {
			withDrawRequest = null;
			DPObject dpObject = (DPObject) response.result();
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("dpmer://withdrawresult"));
			intent.putExtra("withdrawResult", dpObject);
			// FORWARD_RESULT passes the result screen's setResult back to whoever started this
			// screen, since this one finishes right away.
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		}
	}

	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissDialog();
		showShortToast(response.message().content());
		if (request == sendCodeRequest) {
			sendCodeRequest = null;
		} else if (request == withDrawRequest) {
			withDrawRequest = null;
		}
	}

	/**
	 * Accepts exactly six characters of any kind; otherwise it warns, focuses the field and
	 * returns false, which blocks submission.
	 */
	private boolean checkCode() {
		boolean pass = true;
		code = codeEditText.getText().toString();
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			pass = false;
			showShortToast("请输入正确的验证码");
			codeEditText.requestFocus();
		}
		return pass;
	}

	private void sendVerifyCode() {
		sendCodeRequest = mapiPost(this,
				"https://api.merchant.example/billapp/sendwithdrawverifycode.mp");
		mapiService().exec(sendCodeRequest, this);
	}

	private void submitWithdrawInfo() {
		showProgressDialog("正在提交提现申请...");
		withDrawRequest = mapiPost(
				"https://api.merchant.example/billapp/verifyandwithdraw.mp", this,
				"amount", amount, "productcodestr", productCodeStr,
				"accountid", accountId, "verifycode", code);
		mapiService().exec(withDrawRequest, this);
	}

	public static String encryptPhoneNumber(String phoneNum) {
		if (phoneNum != null && phoneNum.length() != 0) {
			// Keeps the last four characters, masks up to four before them and keeps any prefix:
			// 13812345678 gives 138****5678, while 123456 gives **3456 because its prefix index is
			// 0. Four or fewer characters come back unchanged.
			if (phoneNum.length() > 4) {
				String encryptString = "";
				int phoneNumberSaveLength = 4;
				int maxEncryptLength = phoneNum.length() - phoneNumberSaveLength;
				int encryptLength = maxEncryptLength > 4 ? 4 : maxEncryptLength;
				int prefixIndex = phoneNum.length()
						- phoneNumberSaveLength - encryptLength;
				// prefixIndex is positive only for inputs longer than eight characters.
				if (prefixIndex > 0 && prefixIndex < phoneNum.length()) {
					encryptString = encryptString + phoneNum.substring(0, prefixIndex);
				}
				for (int index = 0; index < encryptLength; index++) {
					encryptString = encryptString + "*";
				}
				encryptString = encryptString + phoneNum.substring(phoneNum.length()
						- phoneNumberSaveLength);
				phoneNum = encryptString;
			}
		} else {
			// Null or empty input becomes "--".
			phoneNum = "--";
		}

		return phoneNum;
	}
}

/*
 * Registers a merchant account by phone. The user sends a verification code and enters it; once
 * the code is verified, the account is created and the reset-password screen opens with the
 * creation result. There is a second path in onCreate. If a single-use SSO token is stored in
 * preferences, a user info request can show a dialog whose quick-register button creates the
 * account directly for the returned phone and user id. All four requests share the listener
 * callbacks, which tell them apart by identity against the request fields and null each field once
 * its request ends. When the opened screen returns RESULT_OK, this one passes it up and closes.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.CircleImageView;
import com.dianping.widget.view.NovaButton;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegisterByPhoneActivity extends MerchantActivity implements View.OnClickListener {
	
	EditText phoneEditText;
	EditText codeEditText;
	Button submitButton;
	Button sendCodeButton;
	/**
	 * Each request field is non-null only while its request is in flight, and the callbacks match
	 * responses against these fields by identity.
	 */
	private MApiRequest sendCodeReq;
	private MApiRequest checkCodeReq;
	private MApiRequest createAccountReq;
	private MApiRequest getUserInfoReq;
	/**
	 * These are copies captured at validation or click time, and later requests send them instead
	 * of re-reading the views. phoneNo can come from the phone layout or from the SSO response.
	 */
	private String phoneNo;
	private String countryCode;
	private String code;
	

	private CircleImageView userImage;
	private String userImageUrl;
	/**
	 * Filled only by the SSO user info response; the phone-code path never assigns it before
	 * createAccount sends it.
	 */
	private String userId;
	private String token;
	
	private TimeCount time;
	
	private PhoneNumberLayout mPhoneNumberLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// A 60-second countdown that ticks once per second; it is started only after a send-code
		// request succeeds.
		time = new TimeCount(60000, 1000);
		
		//SSO登陆
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The token is read with an empty default and removed right after its request is issued,
		// so a stored token drives the SSO lookup on one launch only.
		token = sp.getString("sso_token", "");
		if(token != null && !"".equals(token)){
			getUserInfo();
			sp.edit().remove("sso_token").apply();
		}
		mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
		mPhoneNumberLayout.bindActivity(this);
	}

	@Override
	protected void onSetContentView() {
		this.setContentView(R.layout.register_byphone_activity);
	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		//获取手机国家码
		countryCode = mPhoneNumberLayout.getCountryCode();
		
		// Each button validates its input first; invalid input only shows a toast and focuses the
		// field, and no request is built.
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
		// The reset-password screen started by goReset reports RESULT_OK after logging in. Passing
		// it up and finishing closes the registration flow too, whatever the request code.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 初始化界面，并设置监听
	 */
	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.phone);
		codeEditText = (EditText) findViewById(R.id.code);
		submitButton = (Button) findViewById(R.id.submit);
		sendCodeButton = (Button) findViewById(R.id.send_code);

		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}
	
	/**
	 * 第三方登陆时展示已登录账号的弹窗
	 */
	private void showSSOAlert(final DPObject userInfo){
		// show() comes before the window's content is set, so the custom layout replaces the one
		// the dialog installs when shown.
		final AlertDialog dlg=new AlertDialog.Builder(this).create();
		dlg.show();
		Window window  = dlg.getWindow();
		window.setContentView(R.layout.sso_alertdialog);
		
		//设置大众用户名
		String name = userInfo.getString("UserName");
		// Name and avatar are filled only when the response has non-empty values; otherwise the
		// layout's defaults remain.
		if(name != null && !"".equals(name)){
			TextView userName = (TextView)window.findViewById(R.id.sso_username);
			userName.setText(name);
		}
		
		//设置大众用户头像
		userImageUrl = userInfo.getString("UserImageUrl");
		if(userImageUrl != null && !"".equals(userImageUrl)){
			userImage = (CircleImageView)window.findViewById(R.id.sso_imageview);
			ImageLoader.getInstance().displayImage(userImageUrl, userImage);
		}
		
		//设置弹框内容		
		TextView point = (TextView)window.findViewById(R.id.point);
		point.setText("快速注册");
		TextView pointlong = (TextView)window.findViewById(R.id.pointlong);
		pointlong.setText("您的大众点评账号已登录，可以快速登录到点评管家");
		
		NovaButton login = (NovaButton)window.findViewById(R.id.login);
		login.setText("快速注册");
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//快速注册
				countryCode = mPhoneNumberLayout.getCountryCode();
				createAccount();
				dlg.dismiss();
			}
		});
		NovaButton close = (NovaButton) window.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭弹窗
				dlg.dismiss();
			}
		});
	}

	/**
	 * 检查手机号是否符合规则
	 */
	private boolean checkPhone() {
		this.phoneNo = mPhoneNumberLayout.getPhoneNumber();
		// The number comes from the phone layout rather than the plain EditText; an invalid number
		// returns false.
		if (!OtherUtils.checkPhoneNo(this.phoneNo)) {
			this.showShortToast("请输入正确的手机号");
			mPhoneNumberLayout.getEditText().requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 调用验证码接口
	 */
	private void sendCode() {
		// While a send request is in flight this field is non-null, so repeated taps post nothing.
		// Both callbacks null it, which allows the next send.
		if (sendCodeReq == null) {
			sendCodeReq = mapiPost("https://api.e.dianping.com/mapi/sendverifycode.mp", this, "phoneno",
					this.phoneNo, "intercode", countryCode, "mobileverifytype", "6");           //countryCode 国家编码参数
			mapiService().exec(sendCodeReq, this);

		}
	}

	/**
	 * 检查验证码是否符合规则
	 */
	private boolean checkCode() {
		code = codeEditText.getText().toString();
		// Only presence and length are checked: exactly six characters pass, while "12345" or
		// "1234567" shows the toast. The check request then decides whether the code is right.
		if (!TextUtils.isEmpty(code) && code.length() == 6) {
			return true;
		}
		this.showShortToast("请输入正确的验证码");
		codeEditText.requestFocus();
		return false;
	}

	/**
	 * 校验验证码
	 */
	private void submit() {
		// The phone is validated again so that a number edited after the code was sent is checked,
		// and the current value is sent with the code.
		if (checkPhone()) {
			checkCodeReq = mapiPost("https://api.e.dianping.com/mapi/checkverifycode.mp", this, "verifycode",
					this.code, "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype", "6");    //countryCode 国家编码参数
			mapiService().exec(checkCodeReq, this);
		}
	}
	
	/**
	 * 调用创建账号接口
	 */
	private void createAccount(){
		// The progress dialog shown here is the only one this screen opens, and either callback
		// dismisses it.
		createAccountReq = mapiPost("https://api.e.dianping.com/mapi/createshopaccount.mp", this, "phoneno",
				this.phoneNo, "intercode", countryCode, "userid", userId);   								//countryCode 国家编码参数
		mapiService().exec(createAccountReq, this);
		this.showProgressDialog("正在创建商户...");
	}
	
	/**
	 * 调用获取用户信息接口(通过第三方账户登录)
	 */
	private void getUserInfo(){
		getUserInfoReq = mapiPost("https://api.e.dianping.com/mapi/getuserinfo.mp", this, "token",
				this.token);
		mapiService().exec(getUserInfoReq, this);
	}
	
	

	private void goReset(DPObject dpCreateAccountResult) {
		// Opens the reset screen through a custom-scheme URI, passing the phone, country code and
		// creation result; ResetPasswordActivity closes at once without a valid phone and this
		// result.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://resetpassword"));
		intent.putExtra("phone", this.phoneNo);
		intent.putExtra("countrycode", countryCode);
		intent.putExtra("dpcreateaccountresult", dpCreateAccountResult);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 发送验证码按钮倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// Restores the orange text and plain label, and makes the button clickable again so a
			// new code can be requested.
			sendCodeButton.setTextColor(getResources().getColor(R.color.orange));
			sendCodeButton.setText("发送验证码");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
			// Integer division shows whole seconds, so 42500 ms left displays (42).
			sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
		}
	}
	

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		if (request == sendCodeReq) {
			sendCodeReq = null;
			// The button is disabled and labelled before the timer starts, matching the state
			// onTick keeps for the next 60 seconds.
			sendCodeButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
			sendCodeButton.setText("发送验证码(60)");
			time.start();
			DPObject dpSendCodeResult = (DPObject) response.result();
			this.showShortToast(dpSendCodeResult.getString("Content"));
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
			// A finished check request is treated as verified and goes straight to account
			// creation; its result is not read.
			createAccount();
		} else if (request == createAccountReq) {
			createAccountReq = null;
			DPObject dpCreateAccountResult = (DPObject) response.result();
			goReset(dpCreateAccountResult);
		} else if(request == getUserInfoReq){
			getUserInfoReq = null;
			DPObject dpUserInfoResult = (DPObject) response.result();
			// Only when CreateFlag is true are the phone and id taken from the response and the
			// quick-register dialog shown; otherwise the manual form stays.
			if(dpUserInfoResult.getBoolean("CreateFlag")){
				//有点评账号
				phoneNo = dpUserInfoResult.getString("UserPhone");
				// The int id becomes a string by concatenation, e.g. 123 becomes "123", for use as
				// a request parameter.
				userId = dpUserInfoResult.getInt("UserId") + "";
				showSSOAlert(dpUserInfoResult);
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		this.showShortToast(response.message().content());
		// Nulling the matching field lets the action be retried, which matters most for sendCode's
		// in-flight guard.
		if (request == sendCodeReq) {
			sendCodeReq = null;
		} else if (request == checkCodeReq) {
			checkCodeReq = null;
		} else if (request == createAccountReq) {
			createAccountReq = null;
		} else if(request == getUserInfoReq){
			getUserInfoReq = null;
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Each cancel aborts only the first in-flight request found, in this order.
		if (sendCodeReq != null) {
			mapiService().abort(sendCodeReq, this, true);
			sendCodeReq = null;
		} else if (checkCodeReq != null) {
			mapiService().abort(checkCodeReq, this, true);
			checkCodeReq = null;
		} else if (createAccountReq != null) {
			mapiService().abort(createAccountReq, this, true);
			createAccountReq = null;
		}else if(getUserInfoReq != null){
			mapiService().abort(getUserInfoReq, this, true);
			getUserInfoReq = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so that no tick touches the button after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

}

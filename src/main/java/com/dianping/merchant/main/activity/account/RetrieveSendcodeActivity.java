/*
 * Last step of account retrieval: reads phone, country code, shop account id and retrieval type
 * from the launching intent, shows the masked number the code went to, and posts the code the user
 * types along with those values. The pending request lives in submitCodeReq from submit until its
 * finish, failure or cancel callback clears it, and only a response matching that field is
 * handled. On success an alert leads back to the login screen.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.OtherUtils;

public class RetrieveSendcodeActivity extends MerchantActivity implements View.OnClickListener
{
	String phone;
	String phoneShow;
	String shopAccountId;
	String code;
	String countryCode;
	String retrieveType;

	TextView point;
	EditText codeEditText;

	MApiRequest submitCodeReq;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();

		phone = getIntent().getStringExtra("phone");
		countryCode = getIntent().getStringExtra("countrycode");
		shopAccountId = getIntent().getStringExtra("shopaccountid");
		retrieveType = getIntent().getStringExtra("type");
		// A missing type or account id, or a phone that OtherUtils.checkPhoneNo rejects, ends the
		// screen at once; countryCode is not checked here.
		if (retrieveType == null || !OtherUtils.checkPhoneNo(phone) || shopAccountId == null)
		{
			showShortToast("缺少必要参数");
			finish();
			return;
		}
		// Only type "3" changes the title; any other type keeps the title already set.
		if (retrieveType.equals("3")) {
			setTitle("通过门店找回");
		}

		// The display form from OtherUtils.encryptPhoneNumber is kept in phoneShow and reused in
		// the success alert.
		phoneShow = OtherUtils.encryptPhoneNumber(phone);
		point.setText("验证码已经发送至账号绑定的手机号：" + phoneShow + "\n如果手机号错误请联系责任销售修改");
	}

	@Override
	protected void onSetContentView()
	{
		setContentView(R.layout.retrieve_sendcode_activity);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Any OK result from a screen started here, whatever its request code, closes this one too
		// and passes OK to its own caller.
		if (resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.submit)
		{
			if (checkCode())
			{
				submit();
			}
		}
	}

	private void initView()
	{
		point = (TextView) findViewById(R.id.point);
		codeEditText = (EditText) findViewById(R.id.code);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	private boolean checkCode()
	{
		code = codeEditText.getText().toString();
		// Length is the only rule, so any six characters pass: "12ab56" is sent, while "12345" is
		// refused and focus goes back to the field.
		if (TextUtils.isEmpty(code) || code.length() != 6)
		{
			showShortToast("请输入6位验证码");
			codeEditText.requestFocus();
			return false;
		}
		return true;
	}

	private void submit()
	{
		// Sends the code that checkCode stored; the retrieval type goes in the channel parameter.
		submitCodeReq = mapiPost("https://api.merchant.example/mapi/checkverifycodesendpwd.mp", this, "verifycode", code, "shopaccountid", shopAccountId, "phoneno", phone,
				"intercode", countryCode, "channel", retrieveType);
		mapiService().exec(submitCodeReq, this);
		showProgressDialog("正在发送验证码...");
	}

	@Override
	public void onRequestFinish(final MApiRequest request, final MApiResponse response)
	{
		if (request == submitCodeReq)
		{
			dismissProgressDialog();
			submitCodeReq = null;
			// The result is cast to DPObject and its Content string is toasted before the alert
			// whose button calls IntentUtils.login.
			showShortToast(((DPObject) response.result()).getString("Content"));
			DialogUtils.showAlert(this, "账号和密码已发送至手机" + phoneShow + "，请查收", "", "返回登录页面", false, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					dialog.dismiss();
					IntentUtils.login(RetrieveSendcodeActivity.this);
				}
			}).show();
		}
	}

	@Override
	public void onRequestFailed(final MApiRequest request, final MApiResponse response)
	{
		if (request == submitCodeReq)
		{
			dismissProgressDialog();
			submitCodeReq = null;
			showShortToast(response.message().content());
		}
	}

	@Override
	public void onProgressDialogCancel()
	{
		if (submitCodeReq != null)
		{
			// Clearing the field after the abort means a late callback for the cancelled request
			// no longer matches and is ignored.
			mapiService().abort(submitCodeReq, this, true);
			submitCodeReq = null;
		}
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}

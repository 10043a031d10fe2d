/*
 * Signs a merchant in with a phone number and a six-digit code sent to it. Sending a code needs a
 * valid number; on success the send button is greyed out and TimeCount counts 60 seconds down
 * before enabling it again. Submitting checks the code length, validates the phone again, and
 * posts the code, number and country code. The reply is stored as the signed-in account, and the
 * user is taken home. countryCode is read from the phone layout on every click, so both requests
 * use the current selection.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.utils.AccountHisHelper;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.OtherUtils;

public class LoginByPhoneActivity extends MerchantActivity implements View.OnClickListener {
    EditText codeEditText;
    Button submitButton, sendCodeButton;
    private MApiRequest checkCodeReq, sendCodeReq;
    private TimeCount time;
    /**
     * phoneNo is refreshed by every checkPhone call; countryCode is refreshed on every click.
     */
    private String phoneNo, original, countryCode;
    private String code;
    private PhoneNumberLayout mPhoneNumberLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeTitle();
        initView();
        // 60,000 ms in total, with a tick every 1,000 ms, which drives the resend countdown label.
        time = new TimeCount(60000, 1000);
    }

    private void changeTitle(){
        setTitle("结婚商户通");
    }

    @Override
    public void onDestroy() {
        // Cancelled so that no tick or finish callback touches the button after the screen is
        // gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.login_by_phone_activity);
    }

    @Override
    public void onClick(View v) {
        countryCode = mPhoneNumberLayout.getCountryCode();
        if (v == sendCodeButton) {
            if (checkPhone()) {
                sendCode();
            }
        } else if (v == submitButton) {
            if (checkCode()){
                submit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from a screen started from here is passed back to this screen's caller, and
        // this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initView() {
        codeEditText = (EditText) findViewById(R.id.code);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button) findViewById(R.id.send_code);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
    }

    private boolean checkPhone() {
        boolean result = true;
        phoneNo = mPhoneNumberLayout.getPhoneNumber();
        if (!OtherUtils.checkPhoneNo(phoneNo)) {
            result = false;
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
        }

        return result;
    }

    private void sendCode() {
        // Ignores taps while a send is in flight. After a successful send, the countdown also
        // keeps the button unclickable.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://api.e.dianping.com/mapi/sendverifycode.mp", this, "phoneno", phoneNo,"intercode", countryCode,
                    "mobileverifytype","7");
            mapiService().exec(sendCodeReq, this);
        }
    }

    private boolean checkCode(){
        boolean result = true;
        code = codeEditText.getText().toString();
        // The code must be exactly six characters, so "12345" is rejected. The characters
        // themselves are not checked.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            result = false;
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
        }
        return result;
    }

    private void submit() {
        // The number is validated again here, so a number edited after the code was sent must
        // still be valid.
        if (checkPhone()) {
            checkCodeReq = mapiPost("https://api.e.dianping.com/mapi/checkverifycode.mp", this, "verifycode", code,
                    "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype","7");
            mapiService().exec(checkCodeReq, this);
            showProgressDialog("正在登录...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Runs for every reply, including a code send, which never shows a dialog.
        dismissProgressDialog();
        if (request == sendCodeReq) {
            sendCodeReq = null;
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
            // The label is set to 60 at once instead of waiting for the first tick. The toast
            // shows the server's Content text.
            sendCodeButton.setText("发送验证码(60)");
            time.start();
            showShortToast(((DPObject) response.result()).getString("Content"));
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
            // The phone number becomes the history entry that the password screen can later
            // prefill.
            AccountHisHelper.intance(this).addHistoryAccount(this, phoneNo);
            accountService().update((DPObject) response.result());
            IntentUtils.goHome(this);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        showShortToast(response.message().content());
        if (request == sendCodeReq) {
            sendCodeReq = null;
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // checkCodeReq is checked first because only submit shows the progress dialog.
        if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }

    @Override
    protected boolean needCheckLogin() {
        // Returns false so that this screen opens without a signed-in account.
        return false;
    }

    /**
     * Runs on the activity's views, so it must be cancelled in onDestroy.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
            // Integer division floors the seconds, so 59,400 ms left shows "(59)". Every tick also
            // disables the button again.
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }
}

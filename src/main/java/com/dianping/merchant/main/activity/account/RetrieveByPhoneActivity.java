/*
 * Verifies a bound phone number by SMS code without requiring login. Each click first reads the
 * country code and number from the PhoneNumberLayout. The send button posts a send-code request;
 * on success the button disables itself and the 60-second TimeCount relabels it each second and
 * re-enables it at the end. The submit button checks the code, posts it with the phone and shows a
 * progress dialog, and on success the phone and country code go to the next screen, whose
 * RESULT_OK closes this one. The pending requests live in sendCodeReq and checkCodeReq and are
 * matched by identity in the callbacks.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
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
import com.dianping.utils.OtherUtils;

public class RetrieveByPhoneActivity extends MerchantActivity implements View.OnClickListener {

    EditText phoneEditText;
    EditText codeEditText;
    Button submitButton;
    Button sendCodeButton;
    private String phoneNo;
    private String countryCode;
    private String code;
    private MApiRequest sendCodeReq;
    private MApiRequest checkCodeReq;
    private TimeCount time;
    private PhoneNumberLayout mPhoneNumberLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // A 60000 ms total with a 1000 ms interval gives the 60-to-1 countdown on the send button.
        // The timer is only started after a send succeeds.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks that would otherwise update the button after the activity
        // is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.retrieve_byphone_activity);
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
        mPhoneNumberLayout.setInputHint("请输入账号绑定的手机号");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both values are refreshed on every click, so checkPhone, sendCode and submit use what
        // the layout shows right now.
        countryCode = mPhoneNumberLayout.getCountryCode();
        phoneNo = mPhoneNumberLayout.getPhoneNumber();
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

    private void initView() {
        phoneEditText = (EditText) this.findViewById(R.id.phone);
        codeEditText = (EditText) this.findViewById(R.id.code);
        submitButton = (Button) this.findViewById(R.id.submit);
        sendCodeButton = (Button) this.findViewById(R.id.send_code);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    private boolean checkPhone() {
        if (!OtherUtils.checkPhoneNo(phoneNo)) {
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 发送手机验证码
     */
    private void sendCode() {
        // The null check blocks a second send while one is in flight. The field is cleared in both
        // callbacks and on dialog cancel, and no progress dialog is shown for this request.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://api.e.dianping.com/mapi/sendverifycode.mp", this,
                    "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype", "1");
            mapiService().exec(sendCodeReq, this);
        }
    }

    private boolean checkCode() {
        code = codeEditText.getText().toString();

        // Only the length is checked: exactly six characters of any kind. For example, "12345"
        // fails and "abcdef" passes.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 提交验证码
     */
    private void submit() {
        // The phone read on this click is checked again, so a code is not submitted with a number
        // that fails checkPhoneNo.
        if (checkPhone()) {
            checkCodeReq = mapiPost("https://api.e.dianping.com/mapi/checkverifycode.mp", this,
                    "verifycode", code, "phoneno", phoneNo, "intercode", countryCode,
                    "mobileverifytype", "1");
            this.mapiService().exec(checkCodeReq, this);
            showProgressDialog("正在校验验证码...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // The dialog is dismissed for either request, even though only submit() shows one.
        dismissProgressDialog();
        if (request == sendCodeReq) {
            sendCodeReq = null;
            // The button is made unclickable and labelled with 60 here, and the timer's ticks keep
            // the label current. The toast shows the Content string of the result.
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();
            showShortToast(((DPObject) response.result()).getString("Content"));
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://retrieveaccountlist"));
            intent.putExtra("phone", phoneNo);
            intent.putExtra("countrycode", countryCode);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        // The server message is shown for every failed request, before checking which field it
        // matches.
        showShortToast(response.message().content());
        if (request == sendCodeReq) {
            sendCodeReq = null;
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
        }
    }

    /**
     * Drives sendCodeButton from the outer activity. onTick shows whole seconds by integer
     * division, so 59400 ms remaining displays 59.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Each cancel aborts at most one request, the check request first, and clears its field so
        // a late callback no longer matches.
        if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }
}

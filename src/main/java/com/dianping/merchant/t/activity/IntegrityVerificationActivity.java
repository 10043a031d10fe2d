/*
 * Verifies a phone number with an SMS code. onCreate reads the phone and country code from the
 * intent and finishes if the phone fails OtherUtils.checkPhoneNo. The send button posts a
 * sendverifycode request. On success it greys out the button and starts a 60-second TimeCount
 * countdown. The submit button requires a 6-character code, then posts checkverifycode, and a
 * success returns RESULT_OK to the caller. sendCodeReq and checkCodeReq tell the shared callbacks
 * which request finished, and cancelling the progress dialog aborts the pending one.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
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
import com.dianping.merchant.t.utils.TimeCount;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.OtherUtils;

public class IntegrityVerificationActivity extends MerchantActivity implements View.OnClickListener {

    TextView phoneTextView;
    EditText codeEditText;
    Button submitButton, sendCodeButton;
    private String phoneNo ;
    private String countryCode ;
    private TimeCount time;
    private String code ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before TimeCount is built, because TimeCount receives sendCodeButton.
        initView();
        // 60000 ms in total with 1000 ms ticks, which matches the "(60)" label set when a code is
        // sent.
        time = new TimeCount(60000L, 1000L, sendCodeButton, this);
        phoneNo = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countrycode");
        // Only the phone is validated; countryCode is passed on as it is, even if null.
        if (!OtherUtils.checkPhoneNo(phoneNo)) {
            showShortToast("缺少必要参数");
            finish();
        } else {
            phoneTextView.setText(phoneNo);
        }

    }

    @Override
    public void onDestroy() {
        // Stops the countdown once the activity is being destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        phoneTextView = (TextView) findViewById(R.id.phone);
        codeEditText = (EditText) findViewById(R.id.code);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button) findViewById(R.id.send_code);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.integrity_verfication_activity);
    }

    private MApiRequest sendCodeReq;

    private void sendCode() {
        // While a send request is pending, further taps do nothing. The guard is lifted when
        // either callback clears the field.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://apie.dianping.com/mapi/sendverifycode.mp",this,"phoneno",phoneNo,"intercode",countryCode,"mobileverifytype", "8");
            mapiService().exec(sendCodeReq,this);
        }
    }

    private MApiRequest checkCodeReq;
    private void submit() {
        // Unlike sendCode, this has no pending guard, so each submit replaces checkCodeReq with a
        // new request.
        checkCodeReq = mapiPost("https://apie.dianping.com/mapi/checkverifycode.mp",this,"verifycode",code,"phoneno",phoneNo,"intercode",countryCode, "mobileverifytype", "8");
        mapiService().exec(checkCodeReq,this);
        showProgressDialog("正在校验验证码...");
    }


    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
        // Called for both requests, although only submit shows a dialog.
        dismissDialog();
        if (req == sendCodeReq) {
            sendCodeReq = null;
            // Disables and greys the button and sets the starting label. TimeCount then counts
            // down from 60 seconds at one-second ticks.
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();
            // Shows the server's Content text after a code is sent.
            showShortToast(((DPObject)res.result()).getString("Content"));
        } else if (req == checkCodeReq) {
            checkCodeReq = null;
            // A correct code reports RESULT_OK to the calling activity before closing.
            setResult(RESULT_OK);
            finish();
        }
    }



    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse res) {
        dismissDialog();
        showShortToast(res.message().content());
        // Clearing the matching field lets the user send or submit again after an error.
        if (req == sendCodeReq) {
            sendCodeReq = null;
        } else if (req == checkCodeReq) {
            checkCodeReq = null;
        }
    }



    @Override
    public void onProgressDialogCancel() {
        // Only one pending request is aborted; a check request is checked first.
        if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            sendCode();
        } else if (v == submitButton) {
            if (checkCode()) {
                submit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of RESULT_OK, whatever its requestCode, is passed up and closes this
        // screen.
        if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
        }
    }
    private boolean checkCode() {
        boolean result = true;
        code = codeEditText.getText().toString();
        // The code must be exactly 6 characters of any kind. For example, "12345" is rejected and
        // focus returns to the input.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
            result = false;
        }
        return result;
    }

}

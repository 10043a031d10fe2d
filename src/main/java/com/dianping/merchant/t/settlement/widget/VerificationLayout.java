/*
 * An Android view that verifies a phone number by SMS code. Once setData wires it up, the send
 * button starts a 60-second countdown and posts a send-code request. The submit button, clickable
 * only while the checkbox is checked, posts the typed code for checking. Both requests use the
 * app's mapi service with this view as handler, and the stored request fields let the finish and
 * failure handlers tell them apart and report through the VerificationImpl callbacks.
 */
package com.dianping.merchant.t.settlement.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.impl.VerificationImpl;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.BeautifulProgressDialog;
import com.dianping.widget.ClearEditText;
import com.dianping.widget.view.NovaButton;

public class VerificationLayout extends LinearLayout implements RequestHandler<MApiRequest, MApiResponse> {
    public Context context;
    public VerificationImpl verification;

    public CheckBox checkBox;
    public NovaButton sendButton;
    public Button submitButton;
    public TextView phoneTextView;
    public ClearEditText editText;
    /**
     * initView creates this as a 60-second countdown that ticks once per second and drives the
     * send button's label and re-enabling.
     */
    public TimeCount time;

    public  String phoneNo;
    private  String countryCode;

    /**
     * Each request field is non-null only while that request is in flight. The response handlers
     * compare against it by identity and clear it.
     */
    private MApiRequest checkCodeReq;
    private MApiRequest sendCodeReq;

    BeautifulProgressDialog progressDialog;

    public VerificationLayout(Context context) {
        this(context, null);
    }

    public VerificationLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Children are looked up only in initView, so setData must run before the view is used.
        LayoutInflater.from(context).inflate(R.layout.verification_layout, this, true);
    }

    /**
     * Stores the callback, context, phone number and country code used by every request, then
     * wires the views. Calling it again builds a new timer and new listeners.
     */
    public void setData(VerificationImpl verification,Context context,String phoneNo,String countryCode){
        this.verification=verification;
        this.context=context;
        this.phoneNo=phoneNo;
        this.countryCode=countryCode;
        initView();
    }

    public void initView(){
        time = new TimeCount(60000, 1000);
        sendButton=(NovaButton) findViewById(R.id.send_code);
        editText=(ClearEditText) findViewById(R.id.code);
        submitButton=(NovaButton) findViewById(R.id.submit);
        checkBox=(CheckBox) findViewById(R.id.verify_checkbox);
        phoneTextView=(TextView) findViewById(R.id.phone_textview);
        progressDialog = new BeautifulProgressDialog(context);

        phoneTextView.setText(OtherUtils.encryptPhoneNumber(phoneNo));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button and shows 60 right away; later labels come from the timer's
                // ticks, and clicks stay off until onFinish.
                sendButton.setClickable(false);
                sendButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
                sendButton.setText("发送验证码(60)");
                time.start();
                // This runs after the timer starts. If a send request is still pending, no new one
                // goes out, but the countdown restarts anyway.
                sendCode();
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkCode()){
                    submit();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                changeSubmitButton(b);
            }
        });

        // Submit starts unclickable and faded until the checkbox is checked.
        changeSubmitButton(false);
    }

    /**
     * Accepts any non-empty text exactly six characters long, digits or not. For example, "12345"
     * fails: it reports the failure message through the callback and moves focus back to the
     * field.
     */
    public boolean checkCode(){
        String code=editText.getText().toString();
        if (!TextUtils.isEmpty(code) && code.length()==6) {
            return true;
        } else {
            verification.verificationfaile("请输入正确的验证码");
            editText.requestFocus();
            return false;
        }
    }

    private void submit(){
        // The form arguments alternate key and value. Each submit builds a fresh request and
        // overwrites checkCodeReq.
        checkCodeReq =mapiPost("https://api.e.dianping.com/mapi/checkverifycode.mp",this,"verifycode",editText.getText().toString(),"phoneno",phoneNo,"intercode",countryCode,"mobileverifytype","8","edper", accountService().edper());
        mapiService().exec(checkCodeReq,this);
    }

    private void sendCode(){
        // Skips the call while an earlier send request is unanswered; the handlers reset the field
        // so the next click sends again.
        if(sendCodeReq ==null) {
            sendCodeReq =mapiPost("https://api.e.dianping.com/mapi/sendverifycode.mp",this,"phoneno",phoneNo,"intercode",countryCode,"mobileverifytype","8","edper", accountService().edper());
            mapiService().exec(sendCodeReq,this);
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // When the 60 seconds end, the button gets its orange text back and becomes clickable.
            sendButton.setTextColor(getResources().getColor(R.color.text_color_orange));
            sendButton.setText("发送验证码");
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setClickable(false);
            sendButton.setTextColor(getResources().getColor(com.dianping.zeus.R.color.light_gray));
            // Integer division truncates; for example, 59400ms left shows 59.
            sendButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    private void changeSubmitButton(boolean enable){
        submitButton.setClickable(enable);
        // Clickability is what blocks taps. The alpha of 100 out of 255 only fades the background
        // to show the disabled state.
        submitButton.getBackground().setAlpha(enable?255:100);
    }

    private Object getService(String name){
        return DPApplication.instance().getService(name);
    }

    private DefaultAccountService accountService(){
        return (DefaultAccountService)getService("account");
    }

    private MApiService mapiService(){
        return (MApiService)getService("mapi");
    }

    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType defaultCacheType, String... forms) {
        return MApiRequestUtils.mapiPost(this, url, handler, defaultCacheType, forms);
    }

    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, String... forms) {
        // Caching is disabled, so every verification call goes to the network.
        return mapiPost(url, handler, CacheType.DISABLED, forms);
    }

    @Override
    public void onRequestStart(MApiRequest req) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        dismissProgressDialog();
        // Matches the finished request by identity against the stored fields. Clearing sendCodeReq
        // lets the send button issue another request.
        if (mApiRequest == sendCodeReq) {
            sendCodeReq = null;
            // The send-code result is read as a DPObject, and its "Content" string is shown
            // through the callback.
            DPObject dpResetPwdResult = (DPObject)mApiResponse.result();
            verification.showMessage(dpResetPwdResult.getString("Content"));
        } else if (mApiRequest == checkCodeReq) {
            checkCodeReq = null;
            // Any finished check request is reported as success; the response body is not read.
            verification.verificationSuccess();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest req, int count, int total) {

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        dismissProgressDialog();
        if (mApiRequest == sendCodeReq) {
            sendCodeReq = null;
        } else if (mApiRequest == checkCodeReq) {
            checkCodeReq = null;
        }
        // Runs for either request and passes the response's message content to the failure
        // callback.
        verification.verificationfaile(mApiResponse.message().content());
    }

    public void showProgressDialog(String message){
        // Reuses a dialog that is already showing by changing its message. Otherwise it creates a
        // new cancellable dialog, and cancelling it aborts the pending request.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.setMessage(message);
        }else{
            progressDialog = DialogUtils.showProgressDialog(context, message, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onProgressDialogCancel();
                }
            }, true);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void onProgressDialogCancel() {
        // sendCodeReq is checked first, so when both requests are pending only the send request is
        // aborted and cleared.
        if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        } else if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        }
    }

}

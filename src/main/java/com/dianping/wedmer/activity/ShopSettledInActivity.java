/*
 * Registers a merchant account in two stages from a phone number, a six-digit SMS code and a
 * password. The Epassport register controller sends the SMS and registers the account, and reports
 * back through the owner callbacks here. Its successful user is then posted by access token to a
 * MAPI endpoint, whose result either shows an already-registered dialog or stores the account,
 * refreshes the push token and cookies, opens the home scheme and clears the activity stack. The
 * controller calls execCountDown, which locks the send-code button for a 60-second countdown.
 */
package com.dianping.wedmer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.dianping.andriod_wedmer_loginandregister.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.AccountHisHelper;
import com.dianping.utils.ActivityStackManager;
import com.dianping.utils.WebViewCookieUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.PushHelper;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.widget.AlertDialog;
import com.dianping.wedmer.widget.StateLineView;
import com.dianping.widget.ClearEditText;
import com.dianping.widget.ResizeLinearLayout;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.register.EpassportRegisterController;
import com.meituan.epassport.component.register.RegisterViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.modules.login.model.User;

import java.util.regex.Pattern;

public class ShopSettledInActivity extends WedMerchantActivity implements View.OnClickListener, RegisterViewControllerOwner<User> {
  EditText mPhoneNumber;
  EditText codeEditText;
  EditText passwordEditText;
  Button sendCodeButton;
  Button submitButton;
  /**
   * Kept from onPostSuccess so that a failed MAPI request can be resent with the same access
   * token.
   */
  User loginedUserInfo;
  private String phoneNo;
  private String code;
  private String password;
  private TimeCount time;
  /**
   * Never reset, so only one MAPI retry can happen for the whole life of this activity.
   */
  int failedRetryCount = 0;
  /**
   * Marks the MAPI request in flight so the shared callbacks can tell it apart from other
   * requests; null when none is pending.
   */
  private MApiRequest registerAndLoginReq;
  EpassportRegisterController registerController;
  private StateLineView timeLineView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("注册");
    initView();
    // 60000 ms in total with 1000 ms ticks, which matches the "(60)" label that execCountDown
    // shows before the first tick.
    time = new TimeCount(60000, 1000);
    // This activity is passed in as the owner, so the controller's results come back through the
    // RegisterViewControllerOwner methods below.
    registerController = new EpassportRegisterController(this);
  }

  @Override
  protected void onSetContentView() {
    setContentView(R.layout.shop_settle_in);
  }

  @Override
  public void onClick(View v) {
    if (v == this.sendCodeButton) {
      if (this.checkPhone()) {
        registerController.sendSMS(phoneNo);
      }
    } else if (v == this.submitButton) {
      // The checks short-circuit in order, so only the first bad field shows a toast. Each check
      // also copies its field's text into phoneNo, code or password, which this call then reads.
      if (this.checkPhone() && this.checkCode() && this.checkPassword()) {
        registerController.registerAccount("86", phoneNo, code, password);
      }
    }
  }

  private void initView() {
    this.resizeKeyboard();
    this.codeEditText = (EditText) this.findViewById(R.id.code);
    this.passwordEditText = (EditText) this.findViewById(R.id.password);
    this.submitButton = (Button) this.findViewById(R.id.submit);
    this.sendCodeButton = (Button) this.findViewById(R.id.send_code);
    this.submitButton.setOnClickListener(this);
    this.sendCodeButton.setOnClickListener(this);
    this.mPhoneNumber = (ClearEditText) this.findViewById(R.id.phone_number);
    timeLineView = (StateLineView) findViewById(R.id.timeLineView);
    timeLineView.setStep(0, false);
    timeLineView.setVisibility(View.VISIBLE);
  }


  /**
   * Scroll requests are posted to a main-looper handler rather than run inside the listener. State
   * 1 scrolls to the top, -3 scrolls to the bottom, and any other state is ignored.
   */
  private void resizeKeyboard() {
    final Handler mhandler = new Handler(this.getMainLooper());
    final ScrollView mScrollView = (ScrollView) this.findViewById(R.id.scroll);
    final ResizeLinearLayout resizeLinearLayout = (ResizeLinearLayout) this.findViewById(R.id.root);
    resizeLinearLayout.setOnkbdStateListener(new ResizeLinearLayout.onKybdsChangeListener() {

      public void onKeyBoardStateChange(int state) {
        switch (state) {
          case 1:

            mhandler.post(new Runnable() {
              @Override
              public void run() {
                mScrollView.smoothScrollTo(0, 0);
              }
            });
            break;
          case -3:
            mhandler.post(new Runnable() {
              @Override
              public void run() {
                mScrollView.smoothScrollTo(0, mScrollView.getHeight());
              }
            });
            break;
        }
      }
    });
  }

  private boolean checkPhone() {
    this.phoneNo = this.mPhoneNumber.getText().toString();
    // Only empty input is rejected; there is no format or length check, so any non-empty text
    // counts as a phone number.
    if (!TextUtils.isEmpty(this.phoneNo) && this.phoneNo.length() != 0) {
      return true;
    } else {
      this.showShortToast("请输入手机号");
      this.mPhoneNumber.requestFocus();
      return false;
    }
  }

  private boolean checkCode() {
    this.code = this.codeEditText.getText().toString();

    // The whole string must be exactly six digits: "012345" passes, while "12345", "1234567" and
    // "12a456" fail.
    if (!Pattern.matches("^[0-9]{6}$", this.code)) {
      this.showShortToast("请输入6位验证码");
      return false;
    }
    return true;
  }


  private boolean checkPassword() {
    this.password = this.passwordEditText.getText().toString();
    if (TextUtils.isEmpty(password)) {
      this.showShortToast("密码不能为空");
      return false;
    } else {
      return true;
    }
  }


  /**
   * Sends the Epassport access token as "edper". The reply arrives through onRequestFinish or
   * onRequestFailed, which match on the stored request.
   */
  private void registerAndLoginReq(User userInfo) {
    // 走MAPI注册
    String registerUrl = "https://api.merchant.example/mapi/registerbyepassport.mp";
    this.registerAndLoginReq = this.mapiPost(registerUrl, this,
        new String[]{"sourcetype", "19", "edper", userInfo.getAccessToken(), "identityid", "0"});
    this.mapiService().exec(this.registerAndLoginReq, this);
  }

  public void onProgressDialogCancel() {
    if (this.registerAndLoginReq != null) {
      // Clearing the field afterwards means a late callback for the aborted request no longer
      // matches and is ignored.
      this.mapiService().abort(this.registerAndLoginReq, this, true);
      this.registerAndLoginReq = null;
    }
  }

  @Override
  public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
    super.onRequestFinish(mApiRequest, mApiResponse);
    if (mApiRequest == this.registerAndLoginReq) {
      this.dismissDialog();
      this.registerAndLoginReq = null;
      DPObject registerAndLoginResult = (DPObject) mApiResponse.result();
      // If the number is already bound to at least one account, only the dialog is shown and
      // nothing is stored or opened.
      if (registerAndLoginResult.getInt("BindAccountCount") >= 1) {
        createDialog();
      } else {
        AccountHisHelper.intance(this).addHistoryAccount(this, phoneNo);
        accountService().update(registerAndLoginResult.getObject("MerchantAccount"));
        PushHelper.reportPushToken(null);
        WebViewCookieUtils.instance().updateDefaultCookie();
        //启动首页
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://home"));
        // NEW_TASK together with CLEAR_TASK starts home in a fresh task, which drops the existing
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // The URL from the result is opened on top of home, and then every activity held by the
        // stack manager is popped.
        SchemeUtils.start(ShopSettledInActivity.this, registerAndLoginResult.getString("Url"));
        ActivityStackManager.getInstance().popAllActivityFromStack();

      }
    }
  }

  @Override
  public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
    super.onRequestFailed(mApiRequest, mApiResponse);
    if (mApiRequest == this.registerAndLoginReq) {
      // 注册请求失败时重试一次
      if (failedRetryCount < 1 && loginedUserInfo != null) {
        this.registerAndLoginReq(loginedUserInfo);
        failedRetryCount++;

      }
    }
  }

  @Override
  public void execCountDown() {
    sendCodeButton.setClickable(false);
    sendCodeButton.setTextColor(getResources().getColor(R.color.text_hint_light_gray));
    sendCodeButton.setText("重新获取(60)");
    time.start();
  }

  class TimeCount extends CountDownTimer {
    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
    }

    @Override
    public void onFinish() {
      sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
      sendCodeButton.setText("发送验证码");
      sendCodeButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
      sendCodeButton.setClickable(false);
      sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
      // Integer division truncates the remainder, so 59400 ms remaining shows as 59.
      sendCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");

    }
  }

  @Override
  public void addControllerView(View view) {

  }

  @Override
  public FragmentActivity getActivity() {
    return this;
  }

  @Override
  public void showLoading() {
    this.showProgressDialog("正在注册中...");
  }

  @Override
  public void dismissLoading() {
    this.dismissDialog();
  }

  @Override
  public void onPostSuccess(User user) {
    // The user is stored before the MAPI stage starts so that onRequestFailed can retry with it.
    loginedUserInfo = user;
    registerAndLoginReq(user);
  }

  @Override
  public void onPostFailure(EpassportException e) {
    this.showAlert(e.getMessage());
  }

  @Override
  public FragmentManager getOwnerFragmentManager() {
    return this.getSupportFragmentManager();
  }

  @Override
  public int mode() {
    return ParamMeasureSpec.produceLoginMode();
  }

  @Override
  protected boolean needCheckLogin() {
    return false;
  }

  private void createDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("提示", "该手机号已注册，请勿重复使用");
    builder.setPositveButton("确认", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  @Override
  protected void onDestroy() {
    // Cancelling first stops further ticks from touching the button of a destroyed activity.
    time.cancel();
    super.onDestroy();
    registerController.onDestroy();
  }
}

/*
 * Process-wide singleton holding the account SDK's shared state: the init parameters in an
 * AtomicReference, the host's login, sign-up, bind-phone, back-pressed and forgot callbacks,
 * bind-phone data and two bg-source values. initAccountParams must run before getAccountParams,
 * isERP or isServicePhone, which otherwise throw a RuntimeException. The callback fields are plain
 * setters and getters. The reset methods clear a callback only when the given activity is null or
 * finishing.
 */
package com.meituan.epassport.constants;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.utils.EpassportPrint;

import java.util.concurrent.atomic.AtomicReference;

public enum AccountGlobal {
  INSTANCE;

  private static final String TAG = "AccountGlobal";
  public AtomicReference<BizInitParams> mAccountParamsAr = new AtomicReference<>();
  public EPassportSDK.IBackPressedCallback mBackPressedCallback;
  public EPassportSDK.IForgotCallback mIForgotCallback;
  public EPassportSDK.ISignUpCallback mISignUpCallback;
  public EPassportSDK.IBindPhoneCallback mIbindPhoneCallback;
  public EPassportSDK.ILoginCallback mLoginCallback;
  private BizInfoResult mBindPhoneData;
  /**
   * 原始的渠道来源
   */
  private int originalBgSource;

  private int verifyBgsource;

  public int getVerifyBgsource() {
    return verifyBgsource;
  }

  public void setVerifyBgsource(int verifyBgsource) {
    this.verifyBgsource = verifyBgsource;
  }

  public int getOriginalBgSource() {
    return originalBgSource;
  }

  public BizInfoResult getBindPhoneData() {
    return mBindPhoneData;
  }

  public void setBindPhoneData(BizInfoResult bindPhoneData) {
    mBindPhoneData = bindPhoneData;
  }

  public void initAccountParams(BizInitParams accountParams, boolean debug) {
    // Recorded on every call, before the debug and first-call checks, so a later call updates it
    // even when the stored params stay unchanged.
    originalBgSource = accountParams.getBgSource();

    // In debug the set makes the reference non-null, so the compareAndSet below always fails and
    // logs. Outside debug, only the first call stores params.
    if (debug) {
      // debug 模式下, 允许多次初始化, 以便更改参数
      mAccountParamsAr.set(accountParams);
    }

    if (!mAccountParamsAr.compareAndSet(null, accountParams)) {
      EpassportPrint.d(TAG, "BizInitParams has already initialized: " + mAccountParamsAr.get());
    }
  }

  public BizInitParams getAccountParams() {
    // Fails fast instead of returning null, so callers such as isERP never see uninitialized
    // params.
    if (mAccountParamsAr.get() == null) {
      throw new RuntimeException("You must call initAccountParams first!!");
    }
    return mAccountParamsAr.get();
  }

  public boolean isERP(){
    // Any non-zero part type counts as ERP. AsyncFetchParam uses the same test to turn tenant
    // display on.
    return getAccountParams().getPartType() != 0;
  }

  public boolean isServicePhone() {
    return getAccountParams().getBizServicePhone() != null;
  }

  public void initLoginCallback(EPassportSDK.ILoginCallback loginCallback) {
    mLoginCallback = loginCallback;
  }

  public EPassportSDK.ILoginCallback getLoginCallback() {
    return mLoginCallback;
  }

  /**
   * A live activity keeps the callback, so only a null or finishing screen drops the host's
   * reference.
   */
  public void resetLoginCallback(FragmentActivity activity) {
    if (activity == null || activity.isFinishing()) {
      mLoginCallback = null;
    }
  }

  public void resetBindPhoneCallback(FragmentActivity activity) {
    if (activity == null || activity.isFinishing()) {
      mIbindPhoneCallback = null;
    }
  }

  public void initBindPhoneCallback(EPassportSDK.IBindPhoneCallback iBindPhoneCallback) {
    mIbindPhoneCallback = iBindPhoneCallback;
  }

  public void initBackPressedCallback(EPassportSDK.IBackPressedCallback backPressedCallback) {
    mBackPressedCallback = backPressedCallback;
  }

  public void initSignUpCallback(EPassportSDK.ISignUpCallback signUpCallback) {
    mISignUpCallback = signUpCallback;
  }

  public EPassportSDK.IBindPhoneCallback getBindPhoneCallback() {
    return mIbindPhoneCallback;
  }

  public EPassportSDK.IBackPressedCallback getBackPressedCallback() {
    return mBackPressedCallback;
  }

  public EPassportSDK.ISignUpCallback getSignUpCallback() {
    return mISignUpCallback;
  }

  public void resetSignUpCallback(FragmentActivity activity) {
    if (activity == null || activity.isFinishing()) {
      mISignUpCallback = null;
    }
  }
}

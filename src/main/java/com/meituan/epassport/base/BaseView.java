package com.meituan.epassport.base;

import android.support.annotation.StringRes;

import rx.Observable;

/**
 * What presenters and the error helpers need from a sign-in screen.
 */
public interface BaseView {

    void showProgress(boolean show);

    /**
     * Emits the captcha the user types into the captcha dialog.
     */
    Observable<String> getCaptchaObservable();

    void showCaptchaDialogFragment(int status, int eventType, String captchaId);

    void showPhoneNoBindDialog();

    /**
     * A locked-account dialog; stringRes formats the service phone.
     */
    void showErrorDialog(String content, @StringRes int stringRes);

    void showToast(@StringRes int resId);

    void showToast(String msg);

    boolean isConnected();
}

/*
 * Base screen for the account flows that implements BaseView. It applies the BizThemeManager theme
 * before creation, owns one reusable progress dialog and the latest captcha dialog, and shows the
 * no-bound-phone and account-locked dialogs, adding a dial button when AccountGlobal has a service
 * phone. Back presses, from the system or the toolbar arrow, go to an optional callback that
 * receives the bind-phone data from AccountGlobal. On destroy it clears that shared AccountGlobal
 * state, so one activity's callbacks and data don't outlive it.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;

public class BaseActivity extends BaseTabActivity implements BaseView {
    protected EPassportSDK.IBackPressedCallback mBackPressedCallback;

    /**
     * A null argument is ignored, so a callback once set cannot be cleared here. The toolbar
     * listener is only wired in onStart, so a callback set later covers system Back at once but
     * the toolbar arrow only from the next onStart.
     */
    public void setBackPressedCallback(EPassportSDK.IBackPressedCallback mBackPressedCallback) {
        if (mBackPressedCallback != null) {
            this.mBackPressedCallback = mBackPressedCallback;
        }
    }

    private ProgressDialog mProgressDialog;
    private CaptchaDialogFragment mCaptchaFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so the views created afterwards use it; -1 means no
        // custom theme and the manifest theme stays.
        if (BizThemeManager.THEME.getThemeId() != -1) {
            setTheme(BizThemeManager.THEME.getThemeId());
        }
        super.onCreate(savedInstanceState);
        // The progress dialog exists only from here on, so showProgress must not be called before
        // onCreate.
        initDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on every onStart, so a callback set since creation gets wired to the toolbar
        // and the theme colours are applied again.
        initToolbarBackPressed();
        setToolbarComponents();
    }

    protected void setToolbarComponents() {
        setToolbarBackgroundColor();
        setToolbarTitleColor();
    }

    @Override
    protected UIParams.Builder builder() {
        return new UIParams.Builder()
                .titleSize(18)
                .toolbarTextColor(R.color.biz_login_tab_normal);
    }


    @Override
    public synchronized void showProgress(boolean show) {
        if (!isFinishing()) {
            if (show && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            } else if (!show && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public Observable<String> getCaptchaObservable() {
        // Before any captcha dialog has been shown this is an empty Observable, which completes
        // without emitting, so subscribers get no captcha.
        return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
    }

    @Override
    public void showCaptchaDialogFragment(int status, int eventType, String captchaId) {
        // Each call replaces the kept reference, so getCaptchaObservable follows only the latest
        // dialog; commitAllowingStateLoss lets the add go through even after state has been saved.
        mCaptchaFragment = CaptchaDialogFragment.getInstance(status, eventType, captchaId);
        getSupportFragmentManager().beginTransaction().add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
    }

    @Override
    public void showPhoneNoBindDialog() {
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            // Captured as final for the dial button; it is read once, when the dialog is built.
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle("尚未绑定手机号")
                    .setContent("如需找回密码请致电商服")
                    .setLeftBtnText("取消")
                    .setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            // ACTION_DIAL only opens the dialer with the tel: number filled in;
                            // the user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            v.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "noPhoneBindDialog");
        } else {
            // Single-button variant: only the right button gets text, and the left callback does
            // nothing.
            new SimpleDialogFragment.Builder()
                    .setTitle("尚未绑定手机号")
                    .setContent("尚未绑定手机号,暂时无法找回密码")
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {
                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "noPhoneBindDialog");
        }
    }

    @Override
    public void showErrorDialog(String _Content, int stringRes) {
        // With a service phone the content is the stringRes format filled with that phone and
        // _Content is ignored; without one, _Content is shown as is and stringRes is unused.
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.account_has_locked))
                    .setContent(String.format(getString(stringRes), servicePhone))
                    .setLeftBtnText("取消")
                    .setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            v.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "lockedDialog");
        } else {
            new SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.account_has_locked))
                    .setContent(_Content)
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {

                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(getSupportFragmentManager(), "lockedDialog");
        }
    }

    private void initDialog() {
        // Indeterminate, and closable with Back but not by touching outside, so a stray tap does
        // not hide the loading state.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.biz_dialog_loading));
    }

    private void setToolbarBackgroundColor() {
        setToolbarBackground(BizThemeManager.THEME.getToolbarBackgroundColor());
    }

    private void setToolbarTitleColor() {
        // 0 means no title colour configured, which leaves the toolbar's default.
        if (BizThemeManager.THEME.getToolbarTitleColor() != 0) {
            super.setToolbarTitleColor(BizThemeManager.THEME.getToolbarTitleColor());
        }
    }

    @Override
    public void showToast(@StringRes int resId) {
        ToastUtil.show(this, getString(resId));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public boolean isConnected() {
        return AccountUtils.isConnected(this);
    }

    @Override
    public void onBackPressed() {
        // Without a callback the normal Back behaviour runs; with one, the callback alone decides
        // and the activity is not finished here.
        if (mBackPressedCallback == null)
            super.onBackPressed();
        else {

            mBackPressedCallback.onBackPressed(this, AccountGlobal.INSTANCE.getBindPhoneData());
        }
    }

    public void initToolbarBackPressed() {
        if (mBackPressedCallback != null) {
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBackPressedCallback.onBackPressed(BaseActivity.this, AccountGlobal.INSTANCE.getBindPhoneData());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a showing dialog is not left attached to the
        // destroyed window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();

        // Clears the bind-phone data and callbacks held in AccountGlobal once this screen goes
        // away; resetSignUpCallback receives this activity.
        AccountGlobal.INSTANCE.setBindPhoneData(null);
        AccountGlobal.INSTANCE.initBindPhoneCallback(null);
        AccountGlobal.INSTANCE.initBackPressedCallback(null);
        AccountGlobal.INSTANCE.resetSignUpCallback(this);
    }
}

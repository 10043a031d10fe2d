/*
 * Screen that asks for an SMS code after the login name and password are already known, then logs
 * in with all three. onCreate sets the layout and builds the presenter first, then findView wires
 * the widgets, then initData reads the intent extras and sends the first code, then initToolBar
 * picks titles. The order matters: initData clicks the send button, whose handler findView
 * subscribes and which calls the presenter, and initToolBar reads mBehavior, which initData sets.
 * The presenter answers through smsAlreadySend, countdown, loginSuccess and loginFailed, which
 * update the send button or hand the result to the global login callback.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.SmsVerifyPresenter;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;

public class SmsVerifyActivity extends BaseActivity implements SmsVerifyContract.View {
    /**
     * Intent extra keys under which callers pass the login, password, masked phone number, part
     * key, part type, background source and behavior int.
     */
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String MASK_MOBILE = "maskmobile";
    public static final String PART_KEY = "partKey";
    public static final String BG_SOURCE = "mBgSource";
    public static final String PART_TYPE = "partType";
    public static final String BEHAVIOR = "behavior";
    private Button mCaptchaBtn;
    private TextView mCaptchaPhone;
    private EditText mCaptchaEdit;
    private ImageView mIvClear;
    private SmsVerifyContract.Presenter mPresenter;
    private String mLogin;
    private String mPassword;
    /**
     * Zero means the login flow. Any other value switches the toolbar title and the commit button
     * text to the verify-user string.
     */
    private int mBehavior;
    private String mMaskMobile;
    private String mPartKey;
    private String mBgSource;
    private String mPartType;
    private Button mCommitBtn;


    /**
     * Returns the value read from the intent, which defaults to 0 when the extra is absent.
     */
    @Override
    public int getBehavior() {
        return mBehavior;
    }

    /**
     * 短信验证控件
     */
    private void findView() {
        mCaptchaPhone = (TextView) findViewById(R.id.captcha_phone);
        mCaptchaEdit = (EditText) findViewById(R.id.captcha_edit);
        mCaptchaBtn = (Button) findViewById(R.id.captcha_btn);
        mIvClear = (ImageView) findViewById(R.id.biz_iv_clear);
        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());

        // The clear icon's visibility follows both the field's text and its focus, and clicking
        // the icon empties the field.
        Observable<CharSequence> captchaTxtOb = RxTextView.textChanges(
                mCaptchaEdit);
        Observable<Boolean> focusCaptchaOb = RxView.focusChanges(mCaptchaEdit);
        ObservableUtil.handleClearBtn(mIvClear, captchaTxtOb, focusCaptchaOb);
        ObservableUtil.handleClearBtnClick(mIvClear, mCaptchaEdit);

        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is matched, so one Enter press fires the commit once, not once
                // for down and once for up. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //监听登录按钮
                    mCommitBtn.performClick();
                }
                return false;
            }
        });

        RxView.clicks(mCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Each tap requests a new code with the values taken from the intent. These are
                // null if initData never read them.
                mPresenter.sendSmsPassword(mLogin, mPartKey, mPartType, mBgSource);
            }
        });
        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String captcha = mCaptchaEdit.getText().toString();
                // An empty code is rejected here with a toast, so the presenter only ever receives
                // a non-empty code together with the saved password.
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtil.show(SmsVerifyActivity.this, "短信验证码不能为空");
                } else {
                    mPresenter.verifyAndLogin(mLogin, mPassword, captcha, mPartKey, mPartType, mBgSource);
                }
            }
        });
    }

    /**
     * 初始化导航
     */
    private void initToolBar() {
        // Only the behavior value 0 keeps the default commit button text.
        if (mBehavior == 0) {
            setToolbarTitle(R.string.biz_account_login);
        } else {
            mCommitBtn.setText(R.string.verify_user);
            setToolbarTitle(R.string.verify_user);
        }
        setToolbarTitleSize(18f);
        setRightViewTextSize(18);
        setRightViewTextColor(R.color.biz_common_green);
    }

    /**
     * 初始化intent传值模式下相关参数
     */
    private void initData() {
        Intent intentExtras = getIntent();
        // When this branch is skipped, every string field stays null, mBehavior stays 0 and no
        // code is sent automatically.
        if (intentExtras != null) {
            mLogin = getIntent().getStringExtra(LOGIN);
            mPassword = getIntent().getStringExtra(PASSWORD);
            mMaskMobile = getIntent().getStringExtra(MASK_MOBILE);
            mPartKey = intentExtras.getStringExtra(PART_KEY);
            mBgSource = intentExtras.getStringExtra(BG_SOURCE);
            mPartType = intentExtras.getStringExtra(PART_TYPE);
            mBehavior = getIntent().getIntExtra(BEHAVIOR, 0);
            // The phone hint is filled only when a masked number was passed; otherwise the
            // layout's own text remains.
            if (!TextUtils.isEmpty(mMaskMobile)) {
                mCaptchaPhone.setText(String.format(getString(R.string.biz_phone_captcha), mMaskMobile));
            }
            // Opening the screen sends a code at once by running the send button's click handler,
            // which exists only because findView ran first.
            mCaptchaBtn.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findView looks up its widgets.
        initContentView(R.layout.biz_login_verify_sms, true);
        mPresenter = createPresenter();
        findView();
        initData();
        // Runs last because it reads mBehavior from initData and changes mCommitBtn from findView.
        initToolBar();
    }

    @Override
    protected void onDestroy() {
        // Presenter subscriptions are released only when the screen is destroyed.
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    /**
     * Builds the presenter with the shared scheduler provider, then lets InjectManager fill its
     * injected dependencies before it is returned and used.
     */
    protected SmsVerifyContract.Presenter createPresenter() {
        SmsVerifyContract.Presenter presenter = new SmsVerifyPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }


    /**
     *
     * 验证码已经发送
     *
     */

    @Override
    public void smsAlreadySend() {
        // The button stays disabled until countdown reaches 0.
        mCaptchaBtn.setText(R.string.biz_retrieve_code_send);
        mCaptchaBtn.setEnabled(false);
    }

    @Override
    public void countdown(int leftMills) {
        // The value is shown as seconds, e.g. 30 becomes "30s后重试". At 0 that text is replaced by
        // the retrieve label and the button is enabled again.
        mCaptchaBtn.setText(String.format(Locale.getDefault(), "%ds后重试", leftMills));
        if (leftMills == 0) {
            mCaptchaBtn.setText(R.string.biz_retrieve_code);
            mCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void loginSuccess(User user) {
        // The account and its history entry are stored before the callback runs, whether or not a
        // callback is registered.
        BizPersistUtil.saveAccountInfo(this, user);
        BizPersistUtil.saveAccountToHistory(this, user.getLogin());

        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        // With a callback, the callback takes over and the screen closes. Without one, a toast is
        // shown and the screen stays open.
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(this, user);
            finish();
            return;
        }else{
            ToastUtil.show(this, "登录失败,请稍后重试");
        }
    }

    @Override
    public void loginFailed(Throwable throwable) {

        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // The error is converted by BizExceptionHandler first. The screen is not finished, so
            // the user can enter another code.
            loginCallback.onLoginFailure(SmsVerifyActivity.this, BizExceptionHandler.handleException(throwable));
            return;
        }else{
            ToastUtil.show(this, "登录失败,请稍后重试");
        }
    }

}

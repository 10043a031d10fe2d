/*
 * Runs a phone-number sign-up screen. It inflates the layout, builds a presenter and wires
 * RxBinding streams from the phone and SMS code fields to the clear, code and commit buttons.
 * Clicking the code button asks the presenter to send an SMS, and clicking commit submits the
 * phone, a fixed "86" country code and the typed code. The presenter reports back through the
 * contract callbacks, which store the account and pass success or failure to a plugin hook.
 * Subclasses may replace the presenter, show the protocol row and handle its link clicks.
 */
package com.meituan.epassport.modules.signup.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.SignUpUtils;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.RegularUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Description: 手机号注册fragment
 * <p>
 * 1、普通的手机号注册登录
 * <p>
 * 2、业务接入方等需要定制处理等额外操作时，可继承该类，进行相应处理
 */
public class MobileSignUpFragment extends BaseFragment implements SignUpContract.View {

    /**
     * Wired in initEvent: mClearOne belongs to the phone field and mClearTwo to the SMS code
     * field, each driven by that field's text and focus streams.
     */
    private ImageView mClearOne;
    private ImageView mClearTwo;
    private EditText mPhoneEdit;
    private EditText mMsgEdit;
    private Button mCaptchaBtn;
    private Button mCommitBtn;
    /**
     * Assigned in onViewCreated, so it is null until the view exists; the click handlers and
     * onDestroy all call into it.
     */
    private SignUpContract.Presenter mPresenter;
    private Button privacyConfirm;
    private Button policyConfirm;

    /**
     * Read from the "loginBtnTxt" argument in onCreate; if it is null or empty, the commit button
     * keeps the layout's own text.
     */
    private String mLoginBtnTxt;

    /**
     * @param loginBtnTxt 用于自定义按钮文案，业务可忽略
     * @return MobileSignUpFragment
     */
    public static MobileSignUpFragment newInstance(String loginBtnTxt) {
        // Passing the text through the arguments Bundle lets it survive when the system recreates
        // the fragment through its no-arg constructor.
        Bundle args = new Bundle();
        args.putString("loginBtnTxt", loginBtnTxt);
        MobileSignUpFragment fragment = new MobileSignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built directly rather than through newInstance,
        // and mLoginBtnTxt then stays null.
        if (getArguments() != null) {
            mLoginBtnTxt = getArguments().getString("loginBtnTxt");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_sign_up_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initEvent registers the click handlers that call it.
        mPresenter = createPresenter();
        initView(view);
        initEvent();
        if (!TextUtils.isEmpty(mLoginBtnTxt)) {
            // 自定义设置的登录文案
            mCommitBtn.setText(mLoginBtnTxt);
        }
        // Runs after initEvent, so the commit button starts disabled whatever the streams emitted
        // first; later text changes in both fields decide its state.
        mCommitBtn.setEnabled(false);
    }

    /**
     * 提供注册Presenter，子类重写.
     *
     * @return 注册Presenter
     */
    protected SignUpContract.Presenter createPresenter() {
        // The presenter keeps this fragment as its view and uses the shared scheduler provider;
        // injection through the activity's injector fills its dependencies before the first call.
        final SignUpContract.Presenter presenter = new SignUpPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(getActivity()).inject(presenter);
        return presenter;
    }

    private void initView(View view) {
        // The country-code selector is hidden because every request below sends the fixed code
        // "86".
        view.findViewById(R.id.inter_code_layout).setVisibility(View.GONE);
        mPhoneEdit = view.findViewById(R.id.phone_edit);
        mMsgEdit = view.findViewById(R.id.msg_edit);
        mCaptchaBtn = view.findViewById(R.id.captcha_btn);
        mClearOne = view.findViewById(R.id.clear_one);
        mClearTwo = view.findViewById(R.id.clear_two);
        mCommitBtn = view.findViewById(R.id.commit_btn);
        // The button drawable and the protocol link colours come from the global theme, so they
        // follow whatever theme BizThemeManager holds.
        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());

        privacyConfirm = view.findViewById(R.id.privacy_confirm);
        policyConfirm = view.findViewById(R.id.policy_confirm);
        privacyConfirm.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        policyConfirm.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));

        // isVisibleProtocol is read only here, once per view creation; the base class returns
        // false, so the protocol row stays hidden unless a subclass overrides it.
        if (!isVisibleProtocol()) {
            view.findViewById(R.id.protocol_confirm).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.protocol_confirm).setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        // 组合监听
        Observable<CharSequence> changePhoneOb = RxTextView.textChanges(mPhoneEdit).share();
        Observable<CharSequence> changeMsgOb = RxTextView.textChanges(mMsgEdit);
        Observable<Boolean> focusPhoneOb = RxView.focusChanges(mPhoneEdit);
        Observable<Boolean> focusMsgOb = RxView.focusChanges(mMsgEdit);

        ObservableUtil.handleClearBtn(mClearOne, changePhoneOb, focusPhoneOb);
        ObservableUtil.handleClearBtn(mClearTwo, changeMsgOb, focusMsgOb);

        ObservableUtil.handleClearBtnClick(mClearOne, mPhoneEdit);
        ObservableUtil.handleClearBtnClick(mClearTwo, mMsgEdit);


        // The code button is enabled only when the number passes isMobileSimple and the button
        // still shows the retrieve-code label; for example, a valid number typed while the label
        // reads otherwise yields false and the button stays disabled.
        changePhoneOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return RegularUtils.isMobileSimple(charSequence.toString())
                        && TextUtils.equals(mCaptchaBtn.getText(), getString(R.string.biz_retrieve_code));
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCaptchaBtn.setEnabled(aBoolean);
            }
        });

        // combineLatest emits only after both fields have emitted once; commit is then enabled
        // when both fields are non-empty and the phone passes isMobileSimple, while the code's
        // format is not checked.
        Observable.combineLatest(changePhoneOb, changeMsgOb, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence, CharSequence charSequence2) {
                return !TextUtils.isEmpty(charSequence) && !TextUtils.isEmpty(charSequence2)
                        && RegularUtils.isMobileSimple(charSequence.toString());
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCommitBtn.setEnabled(aBoolean);
            }
        });


        // 1、获取验证码
        RxView.clicks(mCaptchaBtn)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The phone text is sent exactly as typed, with no trimming.
                        mPresenter.sendSmsCode(mPhoneEdit.getText().toString(),
                                "86");
                    }
                });


        changePhoneOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return RegularUtils.isMobileSimple(charSequence.toString())
                        && TextUtils.equals(mCaptchaBtn.getText(), getString(R.string.biz_retrieve_code));
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCaptchaBtn.setEnabled(aBoolean);
            }
        });

        Observable.combineLatest(changePhoneOb, changeMsgOb, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence, CharSequence charSequence2) {
                return !TextUtils.isEmpty(charSequence) && !TextUtils.isEmpty(charSequence2)
                        && RegularUtils.isMobileSimple(charSequence.toString());
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCommitBtn.setEnabled(aBoolean);
            }
        });

        // 2、点击登录
        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The keyboard is hidden before submitting so it does not cover whatever the
                // presenter or hook shows next.
                SignUpUtils.hideSoftInput(getContext(), mMsgEdit);
                // Submits the raw phone and code text with country code "86"; the result arrives
                // through signUpSuccess, signUpFailure or handleThrowable.
                mPresenter.mobilesignUp(mPhoneEdit.getText().toString(),
                        "86", mMsgEdit.getText().toString());
            }
        });

        privacyConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyClick();
            }
        });

        policyConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPolicyClick();
            }
        });
    }

    @Override
    public void countdownMsgCode() {
        // The presenter calls this after sending a code; SignUpUtils runs the countdown on the
        // code button.
        SignUpUtils.countdownMsgCode(mCaptchaBtn);
    }

    @Override
    public void showNextPager() {
        // do nothing
    }

    @Override
    public void signUpSuccess(User user) {
        // The account is saved with the application context, then the plugin hook receives the
        // activity and the user to carry on the flow.
        BizPersistUtil.saveAccountInfo(getContext().getApplicationContext(), user);
        EpassportPlugins.getInstance().getEpassportMobileSignUpHook().onSuccess(getActivity(), user);
    }

    @Override
    public void signUpFailure(Throwable throwable) {
        // Failures go to the same plugin hook, so the host app decides what to show.
        EpassportPlugins.getInstance().getEpassportMobileSignUpHook().onFailure(getActivity(), throwable);
    }

    @Override
    public void handleThrowable(Throwable throwable) {
        // Other errors go to the shared error helper, which is given this fragment.
        BizErrorHelper.handleThrowable(this, throwable);
    }

    @Override
    public void onDestroy() {
        // The presenter's subscriptions are released before the fragment is torn down; this
        // requires onViewCreated to have run, since mPresenter is assigned there.
        mPresenter.unSubscribe();
        super.onDestroy();

    }

    /**
     * 隐私协议点击，子类继承该类并实现
     * <p>
     * 若涉及到外链html跳转，则需在子类定制该处理
     */
    protected void onPrivacyClick() {
        // 该处理属于定制处理，基准实现为空，若涉及到外链跳转等，则需在子类定制该方法
    }

    /**
     * Click hook for the policy link; like the privacy hook, the base does nothing and subclasses
     * add the handling.
     */
    protected void onPolicyClick() {
        // 该处理属于定制处理，基准实现为空，若涉及到外链跳转等，则需在子类定制该方法
    }

    /**
     * 是否显示隐私协议.
     * <p>
     * 默认不显示，需要显示的子类重写显示即可.
     *
     * @return 是否显示隐私协议
     */
    protected boolean isVisibleProtocol() {
        // Hides the protocol row by default; subclasses return true to show it.
        return false;
    }
}

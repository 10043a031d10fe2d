/*
 * Drives the account-and-password login screen: it inflates the form, shows or hides the tenant
 * field, the keep-password row and the hint texts according to a ViewStateHolder, and wires the
 * inputs with RxBinding streams. The text streams are combined into an AccountLoginInfo, which a
 * login-button click takes, checks and hands either to an outside click listener or to the
 * presenter. A popup lists saved account names, and choosing one can restore a remembered
 * password. onViewCreated sets the order: presenter, popup manager, view state, views, events,
 * then prefilled data, because each step reads fields the one before it set.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.view.business.PassportCheckBox;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

public class AccountLoginFragment extends BaseLoginFragment implements AccountLoginContract.View {


    /**
     * How many text streams feed the combine when the tenant field is kept; with two streams the
     * tenant is absent.
     */
    private static final int TEXT_INPUT_NUMBER = 3;

    private Button mAccountLoginBtn;

    private AutoCompleteTextView mTvUsername;
    private AutoCompleteTextView mTvPassword;
    private AutoCompleteTextView mTvTenant;

    private ImageView mIvClearTenant;
    private ImageView mIvClearUsername;
    private ImageView mIvClearPassword;

    private ToggleButton mTBPwdEye;
    private ImageView mIvLoginHistoryArrow;

    private AccountLoginContract.Presenter mPresenter;

    private ViewGroup mVGUsername;
    private ViewGroup mVGPassword;
    private ViewGroup mVGKeepPwd;

    private ViewGroup mVGTenant;

    private TextView mTvUsernameLeft;
    private TextView mTvPasswordLeft;
    private TextView mTvTenantLeft;

    private String mLoginBtnTxt;


    private TextView mAccountLoginWarningTv;
    private TextView mWaimaiSignUpTv;
    private ImageView mWaimaiSignUpIcon;
    private TextView mKeepPwdHint;

    /**
     * Read from the arguments in onCreate; 0 when absent. Only 0 and 1 are compared against here:
     * 1 turns off the tenant input and keep-password, and 0 shows the history arrow and the
     * sign-up hint.
     */
    private int mBehavior = 0;

    /**
     * Starts from the theme defaults and may be overridden by initViewState or
     * onCreateViewStateHook before onViewCreated reads it.
     */
    private ViewStateHolder mViewStateHolder = new ViewStateHolder();
    private PassportCheckBox mBizCheckBox;
    private PopupListWindowManager mPopupListWindowManager;
    /**
     * Loaded in initView and read later by initEvent and initUserPasswordData.
     */
    private List<String> mAccountHistoryList;

    /**
     * No behavior is stored, so onCreate falls back to 0.
     */
    public static AccountLoginFragment newInstance(String loginBtnTxt) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressWarnings("WeakerAccess")
    public static AccountLoginFragment newInstance(String loginBtnTxt, EPassportSDK.LoginBtnClickListener loginBtnClickListener, int behavior) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginBtnTxt", loginBtnTxt);
        bundle.putInt("Behavior", behavior);
        fragment.setArguments(bundle);
        fragment.mLoginBtnClickListener = loginBtnClickListener;
        return fragment;
    }


    /**
     * Only behavior 1 changes anything: the holder's four flags are overwritten from the built
     * state, with tenant input and keep-password turned off.
     */
    private static void initViewState(int behavior, AccountLoginFragment accountLoginFragment) {
        if (behavior == 1) {
            AccountLoginViewState viewState = new AccountLoginViewState.Builder()
                    .keepTenantInput(false)
                    .keepPassword(false)
                    .keepTenantInput(false)
                    .build();
            accountLoginFragment.onCreateViewStateHook(viewState);
        }
    }

    /**
     * The plugin hook receives every given field at once, after initView has looked them up.
     */
    private void initEditCreatedHook(EditText... editTexts) {
        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextCreatedHook(getActivity(), editTexts);
    }

    private void initEditEvent() {
        mTvTenant.setOnClickListener((v) -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) v));
        mTvUsername.setOnClickListener((v) -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) v));
        mTvPassword.setOnClickListener((v) -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) v));

    }

    @Override
    public boolean isChecked() {
        // Returns false when the layout has no checkbox, so remember-password is then sent as 0.
        return mBizCheckBox != null ? mBizCheckBox.isChecked() : false;
    }

    @Override
    public void savePwdInfo(AccountLoginInfo accountLoginInfo) {
        mViewStateHolder.savePasswordInfo(accountLoginInfo);
    }

    @Override
    public int getBehaviorMark() {
        return this.mBehavior;
    }

    @Override
    public void setBehaviorMark(int behaviorMark) {
        mBehavior = behaviorMark;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both keys match those written by newInstance.
            mLoginBtnTxt = getArguments().getString("loginBtnTxt");
            mBehavior = getArguments().getInt("Behavior", 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = EPassportSDK.getInstance().getAccountLoginLayoutId();
        // The SDK's custom layout is used only when its id is non-zero and the screen is in
        // landscape; every other case uses the built-in layout.
        if (layoutId != 0 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return inflater.inflate(layoutId, container,
                    false);
        }
        return inflater.inflate(R.layout.biz_account_login, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created first so that a presenter given through onCreatePresenterHook
        // before this point is kept and injected.
        mPresenter = createPresenter();
        initPopupListWindowManager();
        // Must run before initView and initEvent, which read the holder's flags to decide
        // visibility and which streams to build.
        initViewState(mBehavior, this);
        initView(view);
        initEvent();
        initEditTextEvent();
        // Runs after initEvent so the prefilled text reaches streams that are already subscribed.
        initUserPasswordData();
        // Runs last so it sees whether initUserPasswordData filled in a password.
        initEyeCheckState();
    }

    /**
     * Copies all four flags from the given state; a null state leaves the holder unchanged. It
     * must be called before onViewCreated to change the layout.
     */
    public AccountLoginFragment onCreateViewStateHook(AccountLoginViewState accountLoginViewState) {
        if (accountLoginViewState != null) {
            mViewStateHolder.setKeepPassword(accountLoginViewState.isKeepPassword());
            mViewStateHolder.setKeepTenantInput(accountLoginViewState.isKeepTenantInput());
            mViewStateHolder.setKeepWarnHint(accountLoginViewState.isKeepWarnHint());
            mViewStateHolder.setKeepWaimaiHint(accountLoginViewState.isKeepWaimaiHint());
        }
        return this;
    }

    /**
     * Takes effect only if set before onViewCreated, since createPresenter builds a default
     * presenter only when this field is still null.
     */
    public AccountLoginFragment onCreatePresenterHook(AccountLoginContract.Presenter presenter) {
        this.mPresenter = presenter;
        return this;
    }

    protected AccountLoginContract.Presenter createPresenter() {
        if (mPresenter == null) {
            mPresenter = new AccountLoginPresenter(this,
                    SchedulerProvider.getInstance());
        }
        // Injection runs on whichever presenter is used, the default or the one set through the
        // hook.
        InjectManager.getInstance(getActivity().getApplicationContext()).inject(mPresenter);
        return mPresenter;
    }


    private void initEvent() {
        // Stays null when the tenant field is hidden; every later use is guarded by the same
        // keep-tenant flag.
        Observable<CharSequence> tenantTxtChangeOb = null;
        Observable<CharSequence> usernameTxtChangeOb = RxTextView.textChanges(mTvUsername);
        Observable<CharSequence> passwordTxtChangeOb = RxTextView.textChanges(mTvPassword);

        Observable<Boolean> usernameTxtFocusOb = RxView.focusChanges(mTvUsername);
        Observable<Boolean> passwordTxtFocusOb = RxView.focusChanges(mTvPassword);

        // Each clear icon follows its field's text and focus, and a tap on it empties that field.
        ObservableUtil.handleClearBtn(mIvClearUsername, usernameTxtChangeOb, usernameTxtFocusOb);
        ObservableUtil.handleClearBtn(mIvClearPassword, passwordTxtChangeOb, passwordTxtFocusOb);

        ObservableUtil.handleClearBtnClick(mIvClearUsername, mTvUsername);
        ObservableUtil.handleClearBtnClick(mIvClearPassword, mTvPassword);

        mTvPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the password field presses the login button; returning false lets the
                // key event go on to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mAccountLoginBtn.performClick();
                }
                return false;
            }
        });
        if (mViewStateHolder.isKeepTenantInput()) {
            tenantTxtChangeOb = RxTextView.textChanges(mTvTenant);
            Observable<Boolean> tenantTxtFocusOb = RxView.focusChanges(mTvTenant);
            ObservableUtil.handleClearBtnClick(mIvClearTenant, mTvTenant);
            ObservableUtil.handleClearBtn(mIvClearTenant, tenantTxtChangeOb, tenantTxtFocusOb);
        }

        // The popup is set up only when history already holds entries; otherwise the arrow gets no
        // click handler.
        if (mAccountHistoryList != null && mAccountHistoryList.size() > 0) {
            mPopupListWindowManager.initDefaultPopListWindow(mVGUsername, PopupListAdapter.transform(mAccountHistoryList, false));
            RxView.clicks(mIvLoginHistoryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The list is read again from storage on each tap, so accounts saved since the
                    // view was created show up.
                    mPopupListWindowManager.updatePopListData(PopupListAdapter.transform(BizPersistUtil.getHistoryList(getActivity()), false));
                    mPopupListWindowManager.showListPopupWindow();
                }
            });
        }

        List<Observable<CharSequence>> list = new ArrayList<>();
        if (tenantTxtChangeOb != null)
            list.add(tenantTxtChangeOb);
        list.add(usernameTxtChangeOb);
        list.add(passwordTxtChangeOb);

        // Three inputs mean tenant, username and password; otherwise only username and password
        Observable<AccountLoginInfo> accLoginInfoOb = Observable.combineLatest(list, args -> {
            AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
            // Example: with the tenant kept, typing "t1", "bob" and "pw" yields args
            // ["t1","bob","pw"], giving partKey "t1" and login "bob". In ERP mode without the
            // tenant field, partKey comes from the stored bound tenant id instead, and other
            // non-tenant logins get part type 0 and key "0".
            if (args.length == TEXT_INPUT_NUMBER) {
                accountLoginInfo.setPartKey((CharSequence) args[0]);
                accountLoginInfo.setLogin((CharSequence) args[1]);
                accountLoginInfo.setPassword((CharSequence) args[2]);
                accountLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
            } else if (AccountGlobal.INSTANCE.isERP()) {
                accountLoginInfo.setPartKey(BizPersistUtil.getBoundTenantId(EPassportSDK.getInstance().getContext()));
                accountLoginInfo.setLogin((CharSequence) args[0]);
                accountLoginInfo.setPassword((CharSequence) args[1]);
                accountLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
            } else {
                accountLoginInfo.setLogin((CharSequence) args[0]);
                accountLoginInfo.setPassword((CharSequence) args[1]);
                accountLoginInfo.setPartType(0);
                accountLoginInfo.setPartKey("0");
            }
            return accountLoginInfo;
        });

        RxView.clicks(mTBPwdEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return mTBPwdEye.isChecked();

            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean show) {
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPasswordEyeClick(getActivity());
                // A checked toggle shows the password as plain text; unchecked masks it again.
                if (show) {
                    mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                }
                // Changing the input type moves the cursor, so it is put back at the end of any
                // existing text.
                Editable etext = mTvPassword.getText();
                if (!TextUtils.isEmpty(etext)) Selection.setSelection(etext, etext.length());
            }
        });

        List<Observable<Boolean>> enableList = new ArrayList<>();
        // The tenant predicate is added first, matching the order of the text streams above.
        if (mViewStateHolder.isKeepTenantInput())
            enableList.add(tenantTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(CharSequence charSequence) {
                    return !TextUtils.isEmpty(charSequence);
                }
            }));
        enableList.add(usernameTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));
        enableList.add(passwordTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));

        // The button is enabled only when every kept field is non-empty; for example tenant "",
        // user "a" and password "b" gives false.
        Observable.combineLatest(enableList, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                boolean tag = true;
                for (Object o : args) {
                    if (!(Boolean) o) {
                        tag = false;
                        break;
                    }
                }
                return tag;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean tag) {
                mAccountLoginBtn.setEnabled(tag);
            }
        });

        // share() lets one click listener serve every subscriber of this stream.
        Observable<Void> accLoginClickOb = RxView.clicks(mAccountLoginBtn).share();
        Observable<AccountLoginInfo> accLoginRequestOb = accLoginClickOb
                .withLatestFrom(accLoginInfoOb, new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(Void v, AccountLoginInfo accountLoginInfo) {
                        return accountLoginInfo;
                    }
                })
                .filter(loginInfo -> {
                    // The emptiness check is repeated at click time as well; with the tenant
                    // hidden, partKey is not checked.
                    if (mViewStateHolder.isKeepTenantInput()) {
                        return !TextUtils.isEmpty(loginInfo.getPartKey()) &&
                                !TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword());
                    } else {
                        return !TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword());
                    }
                });
        accLoginRequestOb.subscribe(loginInfo -> {
            AccountUtils.hideSoftInput(getActivity(), mTvPassword);
            // The remember-password flag is taken from the checkbox at click time, 1 or 0.
            loginInfo.setRememberPwd(isChecked() ? 1 : 0);
            StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
            // An outside click listener replaces the presenter's login entirely; the presenter is
            // not called then.
            if (mLoginBtnClickListener != null) {
                mLoginBtnClickListener.onAccountLoginClick(loginInfo);
            } else {
                mPresenter.doLoginWithAccount(loginInfo);
            }
        });

        RxView.clicks(mAccountLoginWarningTv).subscribe(aVoid -> forgetAccOrPwd());


        // The whole keep-password row toggles the checkbox, but only when the theme shows it and
        // the row exists.
        if (BizThemeManager.THEME.isShowKeepPwd() && mVGKeepPwd != null) {
            RxView.clicks(mVGKeepPwd).subscribe(aVoid -> mBizCheckBox.toggle());
        }

        initEditEvent();
        // The plugin hook receives the login button after all its click streams are set up.
        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPerformClick(mAccountLoginBtn);
    }

    /**
     * The presenter's subscriptions are released with the view, so a login still in flight when
     * the user leaves the screen still reaches its callback.
     */
    @Override
    public void onDestroyView() {
        // The presenter's subscriptions are released before the base class tears down the view.
        mPresenter.unSubscribe();
        super.onDestroyView();
    }

    private void initPopupListWindowManager() {
        mPopupListWindowManager = new PopupListWindowManager(getActivity());
        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel item) {
                mTvUsername.setText(item.getText());
                // Moves the cursor to the end of the chosen name.
                mTvUsername.setSelection(item.getText().length());
                if (!TextUtils.isEmpty(item.getText())) {
                    // Restores a remembered password for the chosen account when keep-password is
                    // on.
                    mViewStateHolder.displayPassword(item.getText());
                }
            }

            @Override
            public void onDismiss() {
                mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
            }
        });
    }

    private void initView(View v) {
        View accHeaderDriver = v.findViewById(R.id.biz_account_header_driver);
        // The header divider follows the tenant flag, which must be final by this point.
        accHeaderDriver.setVisibility(mViewStateHolder.keepTenantInput ? View.VISIBLE : View.GONE);

        mVGUsername = (ViewGroup) v.findViewById(R.id.biz_container_username);
        mVGPassword = (ViewGroup) v.findViewById(R.id.biz_container_pwd);
        mIvLoginHistoryArrow = (ImageView) v.findViewById(R.id.biz_iv_login_history_arrow);
        mAccountHistoryList = BizPersistUtil.getHistoryList(getActivity());
        // The arrow shows for any non-null history list when behavior is 0, and is hidden
        // otherwise.
        if (mAccountHistoryList != null && mBehavior == 0) {
            mIvLoginHistoryArrow.setVisibility(View.VISIBLE);
        } else {
            mIvLoginHistoryArrow.setVisibility(View.GONE);
        }

        mTvTenantLeft = (TextView) v.findViewById(R.id.biz_tv_tenant_left);
        mTvUsernameLeft = (TextView) v.findViewById(R.id.biz_tv_username_left);
        mTvPasswordLeft = (TextView) v.findViewById(R.id.biz_tv_password_left);

        mTvTenant = (AutoCompleteTextView) v.findViewById(R.id.biz_tv_tenant);

        // Prefills the tenant field with the last stored tenant id, if there is one.
        String lastTenantId = BizPersistUtil.getLastTenantId(getContext());
        if (!TextUtils.isEmpty(lastTenantId))
            mTvTenant.setText(lastTenantId);
        mTvUsername = (AutoCompleteTextView) v.findViewById(R.id.biz_tv_username);
        mTvPassword = (AutoCompleteTextView) v.findViewById(R.id.biz_tv_password);

        mIvClearTenant = (ImageView) v.findViewById(R.id.biz_iv_clear_tenant);
        mIvClearUsername = (ImageView) v.findViewById(R.id.biz_iv_clear_username);
        mIvClearPassword = (ImageView) v.findViewById(R.id.biz_iv_clear_password);

        mTvTenant.setContentDescription(getString(R.string.biz_tenant_content_description));
        mTvUsername.setContentDescription(getString(R.string.biz_user_content_description));
        mTvPassword.setContentDescription(getString(R.string.biz_password_content_description));

        mTBPwdEye = (ToggleButton) v.findViewById(R.id.biz_tb_password_eye);

        mAccountLoginBtn = (Button) v.findViewById(R.id.biz_login_btn_account);
        // A null text from the arguments falls back to the default login label.
        mAccountLoginBtn.setText(mLoginBtnTxt != null ? mLoginBtnTxt : getString(R.string.biz_account_login));
        mAccountLoginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());

        mAccountLoginWarningTv = (TextView) v.findViewById(R.id.biz_account_login_warning_tv);
        mWaimaiSignUpTv = (TextView) v.findViewById(R.id.biz_waimai_sign_up_tv);
        mWaimaiSignUpIcon = (ImageView) v.findViewById(R.id.biz_waimai_icon);

        mWaimaiSignUpTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        // Must run after the sign-up views and the warning text are looked up, since it changes
        // all three.
        initBottomWarning(mAccountLoginWarningTv);

        mAccountLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));

        // Looks up the tenant container, the keep-password row and the checkbox, which initEvent
        // and isChecked use later.
        mViewStateHolder.onCreateViewStateHolder(v);
        initEditCreatedHook(mTvTenant, mTvUsername, mTvPassword);
    }

    private void initBottomWarning(TextView tv) {
        // The sign-up hint shows only when the holder allows it and behavior is 0; the warning
        // text is then moved to the right edge with a 16dp margin.
        if (mViewStateHolder.isKeepWaimaiHint() && mBehavior == 0) {
            mWaimaiSignUpTv.setVisibility(View.VISIBLE);
            mWaimaiSignUpIcon.setVisibility(View.VISIBLE);
            mWaimaiSignUpTv.setOnClickListener(view -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onWaimaiSignUpClickHook(getActivity()));
            // Copies the current width and height into new RelativeLayout params so the
            // right-align rule can be added; the parent is taken to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tv.getLayoutParams());
            layoutParams.rightMargin = dip2Px(16);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv.setLayoutParams(layoutParams);
        } else {
            mWaimaiSignUpTv.setVisibility(View.GONE);
            mWaimaiSignUpIcon.setVisibility(View.GONE);
        }
    }

    private int dip2Px(float value) {
        // Rounds to the nearest pixel; at density 3.0, 16dp gives 48.0 plus 0.5, which truncates
        // to 48.
        return (int) (getContext().getResources().getDisplayMetrics().density * value + 0.5f);
    }

    private void initUserPasswordData() {
        // Only with a non-empty history and keep-password on, the first stored account is filled
        // in together with any remembered password.
        if (mAccountHistoryList != null && !mAccountHistoryList.isEmpty() && mViewStateHolder.isKeepPassword()) {
            String user = mAccountHistoryList.get(0);
            mTvUsername.setText(user);
            mViewStateHolder.displayPassword(user);
        }

    }

    private void initEyeCheckState() {
        // When the hook asks for a visible password and no password was prefilled, the field
        // starts unmasked with the eye toggle checked.
        if (EpassportPlugins.getInstance().getEpassportAccountLoginHook().onShowInputingPassword()) {
            if (TextUtils.isEmpty(mTvPassword.getText().toString())) {
                mTBPwdEye.setChecked(true);
                mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }

    }

    private void initEditTextEvent() {
        mTvTenant.setOnClickListener((v) -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) v));
        mTvUsername.setOnClickListener((v) -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) v));
        mTvPassword.setOnClickListener((v) -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) v));
    }

    @Override
    public void saveAccountInfo(User userInfo) {
        // Stores the user record and adds its login name to the history list the popup reads.
        BizPersistUtil.saveAccountInfo(getContext(), userInfo);
        BizPersistUtil.saveAccountToHistory(getContext(), userInfo.getLogin());
    }

    @Override
    public void startSmsVerifyActivity(String userName, String password, String moblie, String partKey) {
        // This variant always finishes the host activity after starting SMS verification.
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", userName);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", moblie);
        intent.putExtra("partKey", partKey);
        startActivity(intent);
        getActivity().finish();


    }

    @Override
    public void startSmsVerifyActivity(String userName, String password, String moblie, String partKey, String bg_source, String part_type) {
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", userName);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", moblie);
        intent.putExtra("partKey", partKey);
        intent.putExtra("partType", part_type);
        intent.putExtra("mBgSource", bg_source);
        // The behavior is passed on, and the host activity is finished only when behavior is 0.
        intent.putExtra("behavior", mBehavior);
        startActivity(intent);
        if (mBehavior == 0) {
            getActivity().finish();
        }

    }

    @Override
    public void uploadErrorEnvelope(ErrorEnvelope errorEnvelope) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the four visibility flags, starting from the theme and possibly overridden by the
     * hooks. As an inner class it also fills the outer fragment's tenant container, keep-password
     * row, checkbox and hint fields.
     */
    private final class ViewStateHolder {
        private boolean keepPassword;
        private boolean keepTenantInput;
        private boolean keepWarnHint;
        private boolean keepWaimaiHint;

        public ViewStateHolder() {
            keepPassword = BizThemeManager.THEME.isShowKeepPwd();
            keepTenantInput = BizThemeManager.THEME.isShowTenant();
            keepWarnHint = BizThemeManager.THEME.isShowLoginWarningTxt();
            keepWaimaiHint = BizThemeManager.THEME.isShowWaimaiSignUpTxt();
        }

        public boolean isKeepWaimaiHint() {
            return keepWaimaiHint;
        }

        public void setKeepWaimaiHint(boolean keepWaimaiHint) {
            this.keepWaimaiHint = keepWaimaiHint;
        }

        public boolean isKeepWarnHint() {
            return keepWarnHint;
        }

        void setKeepWarnHint(boolean keepWarnHint) {
            this.keepWarnHint = keepWarnHint;
        }

        boolean isKeepPassword() {
            return keepPassword;
        }

        void setKeepPassword(boolean keepPassword) {
            this.keepPassword = keepPassword;
        }

        boolean isKeepTenantInput() {
            return keepTenantInput;
        }

        void setKeepTenantInput(boolean keepTenantInput) {
            this.keepTenantInput = keepTenantInput;
        }

        /**
         * Must run within initView, after the outer fields it shows or hides have been looked up.
         */
        void onCreateViewStateHolder(View v) {
            initView(v);

            mVGKeepPwd.setVisibility(keepPassword ? View.VISIBLE : View.GONE);
            mVGTenant.setVisibility(keepTenantInput ? View.VISIBLE : View.GONE);
            mAccountLoginWarningTv.setVisibility(keepWarnHint ? View.VISIBLE : View.GONE);
        }

        private void initView(View v) {
            mVGTenant = (ViewGroup) v.findViewById(R.id.biz_container_tenant);
            mVGKeepPwd = (ViewGroup) v.findViewById(R.id.biz_container_keep_pwd);
            mBizCheckBox = (PassportCheckBox) v.findViewById(R.id.biz_checkbox);
            // The hint text is looked up and colored only when keep-password is on; otherwise
            // mKeepPwdHint stays unset.
            if (keepPassword) {
                mKeepPwdHint = (TextView) v.findViewById(R.id.biz_tv_keep_pwd_hint);
                mKeepPwdHint.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getKeepPwdHintColor()));

            }
        }

        /**
         * With keep-password on, fills the field with the saved password only if the stored record
         * is remembered (non-zero flag) and non-empty; otherwise it clears the field. The checkbox
         * is then checked exactly when a password was filled in.
         */
        private void displayPassword(String user) {
            if (keepPassword) {
                AccountSavingInfo info = BizPersistUtil.getPasswordOfUser(getContext(), user);
                String password = "";
                if (info != null && info.getRememberPwd() != 0 && !TextUtils.isEmpty(info.getPassword())) {
                    password = info.getPassword();
                }
                mTvPassword.setText(password);
                mBizCheckBox.setChecked(!TextUtils.isEmpty(password));
            }
        }

        /**
         * Login info goes into the stored history only when keep-password is on.
         */
        public void savePasswordInfo(AccountLoginInfo accountLoginInfo) {
            if (keepPassword) {
                BizPersistUtil.saveAccountAndPwdToHistory(getContext(), accountLoginInfo);
            }
        }
    }
}

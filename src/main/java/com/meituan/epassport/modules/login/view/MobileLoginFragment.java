/*
 * Runs a phone-number and SMS-code login screen. onViewCreated creates and injects the presenter,
 * binds the views in initView, then wires RxBinding streams in initEvent. Text changes of the
 * phone, code and country fields set whether the send-code and login buttons are enabled, and they
 * are combined into RetrieveInfo and MobileLoginInfo snapshots that button clicks sample.
 * Send-code clicks go to the presenter. Login clicks go to an injected listener when one is set,
 * otherwise to the presenter, which reports back through smsAlreadySend, countdown and
 * saveAccountInfo. When the theme shows a region code, a country popup feeds the chosen code into
 * both snapshots.
 */
package com.meituan.epassport.modules.login.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.MobileLoginContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.MobileLoginPresenter;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.RegularUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.FuncN;

import static com.meituan.epassport.theme.BizThemeManager.THEME;

/**
 * 手机验证码登录.
 */
public class MobileLoginFragment extends BaseLoginFragment implements MobileLoginContract.View {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String LOGIN_BT_TXT = "loginBtnTxt";
    private static final String BEHAVIOR = "Behavior";

    private Button mBtnSentMsgCode;
    private Button mMobileLoginBtn;
    private ImageView mIvClearPhone;
    private ImageView mIvClearMsgCode;
    private ImageView mIvCountryArrow;
    private AutoCompleteTextView mTvPhone;
    private AutoCompleteTextView mTvMsgCode;
    private TextView mTvMsgCodeLeft;
    private TextView mTvPhoneLeft;
    private TextView mTvCountryLeft;
    private TextView mTvCountryCode;
    private TextView mMobileLoginWarningTv;
    private TextView mWaimaiSignUpTv;
    private ImageView mWaimaiSignUpIcon;
    private PopupListAdapter mCountryListAdapter;
    private ListPopupWindow mCountryListPopup;
    private MobileLoginContract.Presenter mPresenter;
    private ViewGroup mVGPhone;
    private ViewGroup mVGMsgCode;
    private ViewGroup mVGRegionCode;
    /**
     * Read from the theme once, when the fragment object is built; initBottomWarning combines it
     * with behaviorMark.
     */
    private boolean showWaimaiSignUpTxt = THEME.isShowWaimaiSignUpTxt();
    /**
     * Zero unless set from arguments or setBehaviorMark. Any nonzero value hides the sign-up text,
     * its icon and the warning text.
     */
    private int behaviorMark;

    @Override
    public int getBehaviorMark() {
        return behaviorMark;
    }

    /**
     * Visibility is applied only in initView, so changing the mark after the view is built does
     * not change what is shown.
     */
    @Override
    public void setBehaviorMark(int behaviorMark) {
        this.behaviorMark = behaviorMark;
    }

    //隐藏键盘
    public void hideSoftKeyBoard(){
        // Called before a login is dispatched, so the keyboard is gone when the request starts.
        AccountUtils.hideSoftInput(getActivity(),mTvMsgCode);
    }

    /**
     * Stores only the button text. behaviorMark falls back to 0 in onCreate, and with no click
     * listener set, login goes to the presenter.
     */
    public static MobileLoginFragment newInstance(String loginBtnTxt) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        Bundle args = new Bundle();
        args.putString(LOGIN_BT_TXT, loginBtnTxt);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the text and behavior go into the arguments. The listener lives in a field, so a
     * fragment rebuilt from its arguments alone has no listener, and login falls through to the
     * presenter.
     */
    public static MobileLoginFragment newInstance(String loginBtnTxt, EPassportSDK.LoginBtnClickListener loginBtnClickListener, int behavior) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        Bundle args = new Bundle();
        args.putString(LOGIN_BT_TXT, loginBtnTxt);
        args.putInt(BEHAVIOR, behavior);
        fragment.setArguments(args);
        fragment.mLoginBtnClickListener = loginBtnClickListener;
        return fragment;
    }

    /**
     * Null means initView uses the default login string.
     */
    private String mLoginBtnTxt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the plain constructor keeps the defaults: null text and
        // behaviorMark 0.
        if (getArguments() != null) {
            mLoginBtnTxt = getArguments().getString(LOGIN_BT_TXT);
            behaviorMark = getArguments().getInt(BEHAVIOR,0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initEvent, whose subscriptions call it. initView must
        // run before initEvent, because the streams bind to the fields it sets.
        mPresenter = createPresenter();
        initView(view);
        initEvent();
    }

    private void initBottomWarning(final TextView mMobileLoginWarningTv) {
        // Both the theme flag and behaviorMark 0 are needed to show the sign-up entry.
        if (showWaimaiSignUpTxt && behaviorMark == 0) {
            mWaimaiSignUpTv.setVisibility(View.VISIBLE);
            mWaimaiSignUpIcon.setVisibility(View.VISIBLE);
            mWaimaiSignUpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EpassportPlugins.getInstance().getEpassportMobileLoginHook().onWaimaiSignUpClickHook(getActivity());
                }
            });
            // Copies the current params so the size is kept, then pins the warning text to the
            // right edge with a 16dp margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.
                    LayoutParams(mMobileLoginWarningTv.getLayoutParams());
            layoutParams.rightMargin = dip2Px(16);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mMobileLoginWarningTv.setLayoutParams(layoutParams);
        } else {
            mWaimaiSignUpTv.setVisibility(View.GONE);
            mWaimaiSignUpIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds to the nearest pixel for positive values. For example, 10dp at density 1.75 gives
     * 17.5 + 0.5 = 18.0, which becomes 18.
     */
    private int dip2Px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Setting a presenter before onViewCreated makes createPresenter keep it instead of building
     * the default one.
     */
    private MobileLoginFragment onCreatePresenterHook(MobileLoginContract.Presenter presenter) {
        mPresenter = presenter;
        return this;
    }

    /**
     * Reuses an existing presenter or builds the default one. Injection runs on every call, so a
     * presenter kept across view recreation is injected again.
     */
    protected MobileLoginContract.Presenter createPresenter() {
        if (mPresenter == null) {
            mPresenter = new MobileLoginPresenter(this, SchedulerProvider.getInstance());
        }
        InjectManager.getInstance(getContext()).inject(mPresenter);
        return mPresenter;
    }

    @Override
    public void onDestroyView() {
        // Only the presenter's subscriptions are cancelled here, with the view they report to.
        mPresenter.unSubscribe();
        super.onDestroyView();
    }

    private void initEvent() {
        // RxBinding's textChanges emits the current text on subscribe, so the combineLatest
        // streams below get starting values before the user types.
        Observable<CharSequence> phoneTxtChangeOb = RxTextView.textChanges(mTvPhone);
        Observable<CharSequence> countryChangeOb = RxTextView.textChanges(mTvCountryCode);
        Observable<CharSequence> smsCodeTxtChangeOb = RxTextView.textChanges(mTvMsgCode);
        // Enter in the code field triggers the login button. Returning false lets
        // the key event continue to the default handling.
        mTvMsgCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mMobileLoginBtn.performClick();
                }
                return false;
            }
        });
        // focusChanges likewise emits the current focus state first.
        Observable<Boolean> phoneFocusOb = RxView.focusChanges(mTvPhone);
        Observable<Boolean> smsCodeFocusOb = RxView.focusChanges(mTvMsgCode);

        // Each clear icon is tied to its own field's text and focus streams and to clicks on it.
        // The phone and code icons never share a field.
        ObservableUtil.handleClearBtn(mIvClearPhone, phoneTxtChangeOb, phoneFocusOb);
        ObservableUtil.handleClearBtn(mIvClearMsgCode, smsCodeTxtChangeOb, smsCodeFocusOb);
        ObservableUtil.handleClearBtnClick(mIvClearPhone,mTvPhone);
        ObservableUtil.handleClearBtnClick(mIvClearMsgCode,mTvMsgCode);


        //国家编号列表
        if (THEME.isShowRegionCode()) {
            mCountryListAdapter = new PopupListAdapter(getActivity(), PopupListAdapter
                    .transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));

            mCountryListPopup = new ListPopupWindow(getActivity());
            mCountryListPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Restores the down arrow, the counterpart of the up arrow set when the popup is
            // shown.
            mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });
            mCountryListPopup.setModal(true);
            mCountryListPopup.setAnchorView(mVGRegionCode);
            mCountryListPopup.setAdapter(mCountryListAdapter);

            RxView.clicks(mTvCountryCode).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    showCountryListPopupWindow();
                }
            });

            // The arrow rebuilds the adapter data from COUNTRY_ARRAY before showing, which resets
            // the selection marks. Tapping the code text shows the existing data with its previous
            // selection.
            RxView.clicks(mIvCountryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    mCountryListAdapter.setData(PopupListAdapter.
                            transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
                    showCountryListPopupWindow();
                }
            });
        }

        // Send-code is enabled only when the phone is non-empty, passes isMobileSimple, and the
        // button shows the idle retrieve label. During a countdown the label differs, so typing
        // does not re-enable the button.
        List<Observable<Boolean>> retrieveEnableList = new ArrayList<>();
        retrieveEnableList.add(phoneTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone) {
                return !TextUtils.isEmpty(phone) && RegularUtils.isMobileSimple(phone.toString())
                        && TextUtils.equals(mBtnSentMsgCode.getText(), getString(R.string.biz_retrieve_code));
            }
        }));

        // The list holds one stream, so args[0] is just the phone check passed through.
        Observable.combineLatest(retrieveEnableList, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                return (Boolean) args[0];
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enable) {
                mBtnSentMsgCode.setEnabled(enable);
            }
        });

        List<Observable<CharSequence>> retrieveObList = new ArrayList<>();
        retrieveObList.add(phoneTxtChangeOb);
        retrieveObList.add(countryChangeOb);

        // Mobile comes from args[0], but the intercode is read from the view text. Part type is
        // fetched from the global params on each emission, so it reflects their value at the last
        // text change.
        Observable<RetrieveInfo> retrieveInfoOb = Observable.combineLatest(retrieveObList, new
                FuncN<RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Object... args) {
                        RetrieveInfo retrieveInfo = new RetrieveInfo();
                        retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        retrieveInfo.setMobile(args[0].toString());
                        retrieveInfo.setIntercode(AccountUtils.getI18nCode(
                                mTvCountryCode.getText().toString()));
                        return retrieveInfo;
                    }
                });

        // RxView.clicks installs the view's single OnClickListener. share() lets downstream
        // subscribers use that one listener instead of replacing each other.
        Observable<Void> retrieveCodeOb = RxView.clicks(mBtnSentMsgCode).share();

        // withLatestFrom emits only on a click, pairing it with the latest snapshot. Text changes
        // alone never trigger a send, and a click before retrieveInfoOb has emitted is dropped.
        Observable<RetrieveInfo> retrieveSendOb = retrieveCodeOb
                .withLatestFrom(retrieveInfoOb, new Func2<Void, RetrieveInfo, RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Void aVoid, RetrieveInfo retrieveInfo) {
                        return retrieveInfo;
                    }
                })
                .filter(new Func1<RetrieveInfo, Boolean>() {
                    @Override
                    public Boolean call(RetrieveInfo retrieveInfo) {
                        // Only a non-empty mobile is required here.
                        return !TextUtils.isEmpty(retrieveInfo.getMobile());
                    }
                });

        // The presenter reports progress back through smsAlreadySend and countdown.
        retrieveSendOb.subscribe(new Action1<RetrieveInfo>() {
            @Override
            public void call(RetrieveInfo retrieveInfo) {
                mPresenter.sendRetrieveCode(retrieveInfo);
            }
        });

        //手机号验证码登录部分的信息
        Observable<MobileLoginInfo> mobileLoginInfoOb = Observable.combineLatest(phoneTxtChangeOb,
                smsCodeTxtChangeOb, countryChangeOb, new Func3<CharSequence, CharSequence, CharSequence, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(CharSequence phone, CharSequence sms, CharSequence country) {
                        // Rebuilt on every change of any of the three fields. The intercode is
                        // left unset when the region code is hidden.
                        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
                        // The intercode is read from the view when phone, code or country text
                        // changes.
                        if (THEME.isShowRegionCode()) {
                            mobileLoginInfo.setInterCode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                        }
                        mobileLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        mobileLoginInfo.setMobile(phone);
                        mobileLoginInfo.setSmsCode(sms);
                        return mobileLoginInfo;
                    }
                });

        //是否合法的账号信息
        Observable.combineLatest(phoneTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence sequence) {
                return !TextUtils.isEmpty(sequence);
            }
        }), smsCodeTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence sequence) {
                return !TextUtils.isEmpty(sequence);
            }
        }), new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isPhoneEmpty, Boolean isSmsEmpty) {
                // Each flag is true when its field has text. For example, text in the phone but an
                // empty code gives true && false, so login is disabled. Phone format and country
                // are not checked here.
                return isPhoneEmpty && isSmsEmpty;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enable) {
                mMobileLoginBtn.setEnabled(enable);
            }
        });

        //登录按钮点击事件
        Observable<Void> mobileLoginClickOb = RxView.clicks(mMobileLoginBtn).share();

        //获取手机登录界面的用户信息
        Observable<MobileLoginInfo> mobileLoginOb = mobileLoginClickOb
                .withLatestFrom(mobileLoginInfoOb, new Func2<Void, MobileLoginInfo, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(Void aVoid, MobileLoginInfo mobileLoginInfo) {
                        return mobileLoginInfo;
                    }
                })
                .filter(new Func1<MobileLoginInfo, Boolean>() {
                    @Override
                    public Boolean call(MobileLoginInfo mobileLoginInfo) {
                        // Rechecks the live view text at click time. The country counts only when
                        // the region code is shown; for example, with it hidden, a phone and a
                        // code are enough even if the country text is empty.
                        return THEME.isShowRegionCode() ?
                                !(TextUtils.isEmpty(mTvCountryCode.getText())
                                        || TextUtils.isEmpty(mTvPhone.getText()) || TextUtils.isEmpty(mTvMsgCode.getText()))
                                : !(TextUtils.isEmpty(mTvPhone.getText()) || TextUtils.isEmpty(mTvMsgCode.getText()));
                    }
                });

        mobileLoginOb.subscribe(new Action1<MobileLoginInfo>() {
            @Override
            public void call(MobileLoginInfo mobileLoginInfo) {
                // Hides the keyboard and records the click stat, then takes exactly one of the two
                // login paths.
                hideSoftKeyBoard();
                StatUtil.onClick("40629608", "c_zh5uep1k", "b_ne4kyo73");
                // A listener passed to newInstance takes over login entirely, and the presenter is
                // not called.
                if (mLoginBtnClickListener != null){
                    mLoginBtnClickListener.onMobileLoginClick(mobileLoginInfo);
                } else {
                    mPresenter.doLoginWithMobile(mobileLoginInfo);
                }

            }
        });

        // Tapping the warning text goes to forgetAccOrPwd.
        RxView.clicks(mMobileLoginWarningTv).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                forgetAccOrPwd();
            }
        });

    }

    /**
     * Acts only when the popup exists and is hidden. If the keyboard is up, a tap only hides it,
     * and a second tap shows the popup.
     */
    private void showCountryListPopupWindow() {
        if (null != mCountryListPopup && !mCountryListPopup.isShowing()) {
            if (AccountUtils.isSoftKeyboardShown(getActivity())) {
                AccountUtils.hideSoftInput(getActivity());
            } else {
                mCountryListPopup.show();
                mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
                ListView listView = mCountryListPopup.getListView();
                if (null != listView) {
                    // Each time the popup is shown, a new itemClicks subscription is attached to
                    // its list view.
                    RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer position) {
                            // Only the first selected item found is cleared, so the code relies on
                            // at most one item being selected.
                            List<PopupListAdapter.ItemModel> modelList = mCountryListAdapter.getData();
                            for (PopupListAdapter.ItemModel itemModel : modelList) {
                                if (itemModel.isSelected()) {
                                    itemModel.setSelected(false);
                                    break;
                                }
                            }
                            PopupListAdapter.ItemModel itemModel = (PopupListAdapter.ItemModel) mCountryListAdapter.getItem(position);
                            itemModel.setSelected(true);
                            // setText fires countryChangeOb, which updates both retrieveInfoOb and
                            // mobileLoginInfoOb with the new code.
                            mTvCountryCode.setText(itemModel.getText());
                            mCountryListAdapter.notifyDataSetChanged();
                            mCountryListPopup.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    public void dismissPopupWindow() {
        if (mCountryListPopup != null && mCountryListPopup.isShowing()) {
            mCountryListPopup.dismiss();
        }
    }

    private void initView(View view) {
        mVGRegionCode = (ViewGroup) view.findViewById(R.id.biz_container_country);
        // The whole country row is hidden when the theme lacks a region code, matching the same
        // check in initEvent.
        mVGRegionCode.setVisibility(THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);
        mVGPhone = (ViewGroup) view.findViewById(R.id.biz_container_phone);
        mVGMsgCode = (ViewGroup) view.findViewById(R.id.biz_container_msgcode);
        mIvCountryArrow = (ImageView) view.findViewById(R.id.biz_ic_country_code_arrow);
        mTvCountryLeft = (TextView) view.findViewById(R.id.biz_tv_country_code_left);
        mTvPhoneLeft = (TextView) view.findViewById(R.id.biz_tv_phone_left);
        mTvMsgCodeLeft = (TextView) view.findViewById(R.id.biz_tv_msgcode_left);
        mTvCountryCode = (TextView) view.findViewById(R.id.biz_tv_country_code);
        mTvPhone = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_phone);
        mTvMsgCode = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_msgcode);
        mIvClearPhone = (ImageView) view.findViewById(R.id.biz_ic_clear_phone);
        mIvClearMsgCode = (ImageView) view.findViewById(R.id.biz_ic_clear_msgcode);
        mBtnSentMsgCode = (Button) view.findViewById(R.id.biz_btn_getCode);
        mMobileLoginBtn = (Button) view.findViewById(R.id.biz_login_btn_mobile);
        // Only null falls back to the default string; an empty string is shown as is.
        mMobileLoginBtn
                .setText(null != mLoginBtnTxt ? mLoginBtnTxt : getString(R.string.biz_account_login));
        mMobileLoginBtn.setBackgroundResource(THEME.getBtnDrawable());
        mMobileLoginWarningTv = (TextView) view.findViewById(R.id.biz_mobile_login_warning_tv);
        mWaimaiSignUpTv = (TextView) view.findViewById(R.id.biz_waimai_sign_up_tv);
        mWaimaiSignUpIcon = (ImageView) view.findViewById(R.id.biz_waimai_icon);
        mWaimaiSignUpTv.setTextColor(ContextCompat.getColor(getActivity(), THEME.getThemeColor()));
        // initBottomWarning reads behaviorMark and the sign-up views, so it must run after they
        // are bound above.
        initBottomWarning(mMobileLoginWarningTv);
        // The warning shows only for behaviorMark 0 with the theme flag on, whatever the sign-up
        // flag is.
        mMobileLoginWarningTv.setVisibility(behaviorMark==0&&THEME.isShowLoginWarningTxt()?View.VISIBLE:View.GONE);
        mMobileLoginWarningTv.setTextColor(ContextCompat.getColor(getActivity(), THEME.getThemeColor()));
    }


    /**
     * The changed label keeps the retrieve-enable check false, because it compares against the
     * idle label, until countdown restores it.
     */
    @Override
    public void smsAlreadySend() {
        mBtnSentMsgCode.setText(R.string.biz_retrieve_code_send);
        mBtnSentMsgCode.setEnabled(false);
    }

    /**
     * The value is printed with an s suffix; 60 gives "60s后重试". At 0 the idle label and the
     * enabled state return, so the phone check can pass again.
     */
    @Override
    public void countdown(int leftMills) {
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(), "%ds后重试",
                leftMills));
        if (leftMills == 0) { // 如果到了时间，就可以继续获取
            mBtnSentMsgCode.setText(R.string.biz_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    @Override
    public void saveAccountInfo(User user) {
        // Persists the logged-in user through BizPersistUtil, using this fragment's context.
        BizPersistUtil.saveAccountInfo(getContext(), user);
    }

    /**
     * Valid only after initView has bound the button; before that the field is null.
     */
    public void setLoginBtnTxt(String btnTxt) {
        mMobileLoginBtn.setText(btnTxt);
    }
}

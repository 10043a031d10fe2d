/*
 * Runs the screen where a user binds a phone number by entering an optional country code, a mobile
 * number and an SMS code. onCreate sets up the layout and presenter, finds the views in initView,
 * then wires RxBinding streams in initEvent. Text changes are combined into request objects that
 * are sampled on each click of the send-code or complete button and handed to the presenter's
 * sendRetrieveCode or verifySms. The BindPhoneContract.View methods update the send button's
 * label, countdown and enabled state, show toasts, report the bind result through the global
 * bind-phone callback, and show a resume dialog whose observable is read back through
 * publishBindObservable.
 */
package com.meituan.epassport.modules.bindphone.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.dialog.BindResumeDialog;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.bindphone.BindPhoneContract;
import com.meituan.epassport.modules.bindphone.presenter.BindPhonePresenter;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.RegularUtils;
import com.meituan.epassport.utils.ToastUtil;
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

public class BindPhoneActivity extends BaseActivity implements BindPhoneContract.View {

    /**
     * Null until showBindDialogFragment runs; while null, publishBindObservable returns an empty
     * observable.
     */
    protected BindResumeDialog mBindResumeDialog;
    private BindPhoneContract.Presenter mPresenter;
    private ViewGroup mVGCountry;
    private ViewGroup mVGMsgCode;
    private ViewGroup mVGPhone;
    private ImageView mIvCountryArrow;
    private TextView mTvCountryLeft;
    private TextView mTvPhoneLeft;
    private TextView mTvMsgCodeLeft;
    private TextView mTvCountryCode;
    private AutoCompleteTextView mTvPhone;
    private AutoCompleteTextView mTvMsgCode;
    private ImageView mIvClearPhone;
    private ImageView mIvClearMsgCode;
    private Button mBtnSentMsgCode;
    private Button mCompleteBtn;
    private TextView mForgetAccOrPwdMobile;

    private View mTvWaimaiSignUp;

    /**
     * Created in initEvent only when the theme shows the region code; otherwise it and the adapter
     * stay null, and showCountryListPopupWindow returns at once.
     */
    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_mobile_login, true);

        showBackButton();
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        setToolbarTitle(getString(R.string.biz_bind_phone));

        // The presenter must exist before initEvent, whose subscribers call it, and initView must
        // run first because every binding in initEvent uses the views it finds.
        mPresenter = createPresenter();
        initView();
        initEvent();
        setBackPressedCallback(AccountGlobal.INSTANCE.getBackPressedCallback());
    }

    /**
     * Builds the presenter on the shared scheduler provider and injects its dependencies before
     * returning it; being protected, a subclass may override it to supply another presenter.
     */
    protected BindPhoneContract.Presenter createPresenter() {
        BindPhoneContract.Presenter presenter = new BindPhonePresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }

    @Override
    protected void onDestroy() {
        // Only the presenter's work is cancelled when the screen is destroyed; the view bindings
        // from initEvent stay subscribed.
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    private void initEvent() {

        // RxBinding's textChanges emits the field's current text on subscribe, so every
        // combineLatest below has a value from each source at once. Each stream is subscribed
        // several times, and each subscription watches the field separately.
        Observable<CharSequence> phoneTxtChangeOb = RxTextView.textChanges(mTvPhone);
        Observable<CharSequence> countryChangeOb = RxTextView.textChanges(mTvCountryCode);
        Observable<CharSequence> smsCodeTxtChangeOb = RxTextView.textChanges(mTvMsgCode);

        mTvMsgCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter on the code field triggers the complete button. performClick runs the
                    // click listener even when the button is disabled, so the empty-field filter
                    // on the complete clicks is the only check on this path. Returning false lets
                    // the key event continue to default handling.
                    mCompleteBtn.performClick();
                }
                return false;
            }
        });

        // focusChanges also emits the current focus on subscribe; together with the text streams
        // it drives whether each clear icon is shown.
        Observable<Boolean> phoneFocusOb = RxView.focusChanges(mTvPhone);
        Observable<Boolean> smsCodeFocusOb = RxView.focusChanges(mTvMsgCode);

        ObservableUtil.handleClearBtn(mIvClearPhone, phoneTxtChangeOb, phoneFocusOb);
        ObservableUtil.handleClearBtn(mIvClearMsgCode, smsCodeTxtChangeOb, smsCodeFocusOb);

        ObservableUtil.handleClearBtnClick(mIvClearPhone, mTvPhone);
        ObservableUtil.handleClearBtnClick(mIvClearMsgCode, mTvMsgCode);

        // The country picker is wired only for themes that show the region code; initView hides
        // the country container in the other case.
        if (BizThemeManager.THEME.isShowRegionCode()) {
            mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
            mCountryListPopup = new ListPopupWindow(this);

            mCountryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mCountryListPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });
            mCountryListPopup.setModal(true);

            mCountryListPopup.setAnchorView(mVGCountry);

            mCountryListPopup.setAdapter(mCountryListAdapter);

            RxView.clicks(mTvCountryCode)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            showCountryListPopupWindow();
                        }
                    });
            // Unlike a click on the code text, which reuses the adapter's current list, an arrow
            // click first replaces the adapter data with a freshly transformed copy of the country
            // array.
            RxView.clicks(mIvCountryArrow)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            mCountryListAdapter.setData(PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
                            showCountryListPopupWindow();
                        }
                    });
        }

        // The send-code button is enabled only when the number is non-empty, passes
        // isMobileSimple, and the button still shows the plain retrieve-code label. While the
        // label shows a countdown or the sent text, typing keeps it disabled; this is re-evaluated
        // only on phone edits, so countdown reaching zero enables the button directly.
        List<Observable<Boolean>> retrieveEnableList = new ArrayList<>();
        retrieveEnableList.add(phoneTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone) {
                return !TextUtils.isEmpty(phone)
                        && RegularUtils.isMobileSimple(phone.toString())
                        && TextUtils.equals(mBtnSentMsgCode.getText(), getString(R.string.biz_retrieve_code));
            }
        }));

        Observable.combineLatest(retrieveEnableList, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                // The list holds a single source, so combineLatest just forwards its value.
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
        // Rebuilt on every phone or country change. The mobile comes from the emitted phone text,
        // while the intercode is read from the country field itself, which holds the same text the
        // country stream just emitted.
        Observable<RetrieveInfo> retrieveInfoOb = Observable.combineLatest(retrieveObList, new FuncN<RetrieveInfo>() {
            @Override
            public RetrieveInfo call(Object... args) {
                RetrieveInfo retrieveInfo = new RetrieveInfo();
                retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                retrieveInfo.setMobile(args[0].toString());
                retrieveInfo.setIntercode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                return retrieveInfo;
            }
        });

        // share lets all subscribers use one click listener, since RxView.clicks installs the
        // button's only OnClickListener.
        Observable<Void> retrieveCodeOb = RxView.clicks(mBtnSentMsgCode).share();

        // withLatestFrom emits only on a click and pairs it with the newest RetrieveInfo. For
        // example, with "13800000000" typed and "+86" selected, a click yields a RetrieveInfo
        // carrying that mobile and the intercode that getI18nCode derives from "+86". Editing
        // after the click does not resend.
        Observable<RetrieveInfo> retrieveSendOb = retrieveCodeOb.withLatestFrom(retrieveInfoOb, new Func2<Void, RetrieveInfo, RetrieveInfo>() {
            @Override
            public RetrieveInfo call(Void aVoid, RetrieveInfo retrieveInfo) {
                return retrieveInfo;
            }
        }).filter(new Func1<RetrieveInfo, Boolean>() {
            @Override
            public Boolean call(RetrieveInfo retrieveInfo) {
                // Drops clicks with an empty number.
                return !TextUtils.isEmpty(retrieveInfo.getMobile());
            }
        });

        retrieveSendOb.subscribe(new Action1<RetrieveInfo>() {
            @Override
            public void call(RetrieveInfo retrieveInfo) {
                mPresenter.sendRetrieveCode(retrieveInfo);
            }
        });

        //短信验证事件合并
        Observable<MobileLoginInfo> mobileLoginInfoOb = Observable.combineLatest(phoneTxtChangeOb, smsCodeTxtChangeOb, countryChangeOb, new Func3<CharSequence, CharSequence, CharSequence, MobileLoginInfo>() {
            @Override
            public MobileLoginInfo call(CharSequence phone, CharSequence sms, CharSequence country) {
                MobileLoginInfo loginInfo = new MobileLoginInfo();
                if (BizThemeManager.THEME.isShowRegionCode()) {
                    loginInfo.setInterCode(AccountUtils.getI18nCode(mTvCountryCode.getText().toString()));
                }
                loginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                loginInfo.setMobile(phone);
                loginInfo.setSmsCode(sms);
                return loginInfo;
            }
        });

        //完成按钮状态合并
        Observable<Boolean> lPhone = phoneTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence sequence) {
                return !TextUtils.isEmpty(sequence);
            }
        });

        Observable<Boolean> lCheckCode = smsCodeTxtChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence sequence) {
                return !TextUtils.isEmpty(sequence);
            }
        });

        // The complete button is enabled only when both the phone and code fields are non-empty,
        // re-evaluated on every edit of either.
        Observable.combineLatest(lPhone, lCheckCode, new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isPhoneEmpty, Boolean isSmsEmpty) {
                return isPhoneEmpty && isSmsEmpty;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enable) {
                mCompleteBtn.setEnabled(enable);
            }
        });

        //完成按钮点击事件
        Observable<Void> mobileLoginClickOb = RxView.clicks(mCompleteBtn).share();

        // Samples the newest combined login info at the moment of the click.
        Observable<MobileLoginInfo> mobileLoginOb = mobileLoginClickOb.withLatestFrom(mobileLoginInfoOb, new Func2<Void, MobileLoginInfo, MobileLoginInfo>() {
            @Override
            public MobileLoginInfo call(Void aVoid, MobileLoginInfo mobileLoginInfo) {
                return mobileLoginInfo;
            }
        }).filter(new Func1<MobileLoginInfo, Boolean>() {
            @Override
            public Boolean call(MobileLoginInfo mobileLoginInfo) {
                // Checks the live field text rather than the sampled info; the country code is
                // required only when the region code is shown.
                if (BizThemeManager.THEME.isShowRegionCode()) {
                    return !TextUtils.isEmpty(mTvCountryCode.getText()) &&
                            !TextUtils.isEmpty(mTvPhone.getText()) &&
                            !TextUtils.isEmpty(mTvMsgCode.getText());
                } else {
                    return !TextUtils.isEmpty(mTvPhone.getText()) &&
                            !TextUtils.isEmpty(mTvMsgCode.getText());
                }
            }
        });

        mobileLoginOb.subscribe(new Action1<MobileLoginInfo>() {
            @Override
            public void call(MobileLoginInfo mobileLoginInfo) {
                mPresenter.verifySms(mobileLoginInfo);
            }
        });

    }

    /**
     * Returns when the popup was never created or is already open, which avoids a second show. The
     * list is fetched after show because ListPopupWindow only builds its ListView when shown, and
     * every show subscribes a fresh item-click stream on that list.
     */
    public void showCountryListPopupWindow() {
        if (mCountryListPopup == null || mCountryListPopup.isShowing()) {
            return;
        }
        mCountryListPopup.show();
        mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
        ListView list = mCountryListPopup.getListView();
        if (list != null) {
            RxAdapterView.itemClicks(list)
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer position) {
                            // Clears only the first selected entry, so at most one entry stays
                            // marked.
                            List<PopupListAdapter.ItemModel> models = mCountryListAdapter.getData();
                            for (PopupListAdapter.ItemModel model : models) {
                                if (model.isSelected()) {
                                    model.setSelected(false);
                                    break;
                                }
                            }

                            PopupListAdapter.ItemModel itemModel = (PopupListAdapter.ItemModel) mCountryListAdapter.getItem(position);
                            itemModel.setSelected(true);
                            // Setting the field text emits on the country stream, which refreshes
                            // both the RetrieveInfo and the MobileLoginInfo; dismissing then runs
                            // the listener that turns the arrow back down.
                            mTvCountryCode.setText(itemModel.getText());
                            mCountryListAdapter.notifyDataSetChanged();
                            mCountryListPopup.dismiss();
                        }
                    });
        }
    }

    /**
     * Looks up and configures every view that initEvent binds, so it must run first.
     */
    private void initView() {
        mVGCountry = (ViewGroup) findViewById(R.id.biz_container_country);
        mVGCountry.setVisibility(BizThemeManager.THEME.isShowRegionCode()?View.VISIBLE:View.GONE);

        mVGPhone = (ViewGroup) findViewById(R.id.biz_container_phone);
        mVGMsgCode = (ViewGroup) findViewById(R.id.biz_container_msgcode);
        mIvCountryArrow = (ImageView) findViewById(R.id.biz_ic_country_code_arrow);
        mTvCountryLeft = (TextView) findViewById(R.id.biz_tv_country_code_left);
        mTvPhoneLeft = (TextView) findViewById(R.id.biz_tv_phone_left);
        mTvMsgCodeLeft = (TextView) findViewById(R.id.biz_tv_msgcode_left);
        mTvCountryCode = (TextView) findViewById(R.id.biz_tv_country_code);
        mTvPhone = (AutoCompleteTextView) findViewById(R.id.biz_tv_phone);
        mTvMsgCode = (AutoCompleteTextView) findViewById(R.id.biz_tv_msgcode);
        mIvClearPhone = (ImageView) findViewById(R.id.biz_ic_clear_phone);
        mIvClearMsgCode = (ImageView) findViewById(R.id.biz_ic_clear_msgcode);
        mBtnSentMsgCode = (Button) findViewById(R.id.biz_btn_getCode);
        mCompleteBtn = (Button) findViewById(R.id.biz_login_btn_mobile);
        mCompleteBtn.setText(getString(R.string.biz_complete));
        mCompleteBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        mForgetAccOrPwdMobile = (TextView) findViewById(R.id.biz_mobile_login_warning_tv);
        // The login screen's warning text and sign-up view do not belong on this screen; the
        // sign-up view may be absent from the layout, hence the null check.
        mForgetAccOrPwdMobile.setVisibility(View.GONE);

        mTvWaimaiSignUp = findViewById(R.id.biz_waimai_sign_up_tv);
        if (mTvWaimaiSignUp != null) {
            mTvWaimaiSignUp.setVisibility(View.GONE);
        }
    }

    /**
     * The sent label differs from the retrieve-code label, so later phone edits keep the send
     * button disabled until countdown resets it.
     */
    @Override
    public void smsAlreadySend() {
        mBtnSentMsgCode.setText(R.string.biz_retrieve_code_send);
    }

    @Override
    public void setBtnEnabled(boolean enabled) {
        mBtnSentMsgCode.setEnabled(enabled);
    }

    /**
     * Shows the remaining value in the retry text, for example 30 gives "30s后重试". At 0 that text
     * is overwritten at once with the retrieve-code label and the button is re-enabled, which also
     * lets later phone edits enable it again.
     */
    @Override
    public void countdown(Integer leftMills) {
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(), "%ds后重试", leftMills));
        if (leftMills == 0) {
            mBtnSentMsgCode.setText(R.string.biz_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * With a global callback, the callback decides what happens next and is then reset; this
     * screen is not finished on that path. Without one, it shows a toast and closes.
     */
    @Override
    public void bindSuccess(String phoneNumber) {
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneSuccess(this, AccountGlobal.INSTANCE.getBindPhoneData(), phoneNumber);
            AccountGlobal.INSTANCE.resetBindPhoneCallback(this);
        } else {
            ToastUtil.show(this, getString(R.string.bind_success));
            finish();
        }
    }

    /**
     * The screen stays open on both paths; a registered callback is told of the error and then
     * reset.
     */
    @Override
    public void bindFailure(Throwable throwable) {
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneFailure(this, throwable);
            AccountGlobal.INSTANCE.resetBindPhoneCallback(this);
        } else {
            ToastUtil.show(this, getString(R.string.bind_phone_failure_message));
        }
    }

    /**
     * Returns null when the theme hides the region code.
     */
    public ListPopupWindow getCountryListPopup() {
        return mCountryListPopup;
    }

    /**
     * Observable.empty completes at once without items when no resume dialog has been shown.
     */
    @Override
    public Observable<Void> publishBindObservable() {
        return mBindResumeDialog == null ? Observable.<Void>empty() : mBindResumeDialog.publishObservable();
    }

    /**
     * Each call creates a new dialog and replaces the field, so publishBindObservable follows the
     * most recent one. The message travels in the "content" argument, and commitAllowingStateLoss
     * lets the add proceed even after the activity's state has been saved.
     */
    @Override
    public void showBindDialogFragment(String message) {
        mBindResumeDialog = new BindResumeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", message);
        mBindResumeDialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(mBindResumeDialog, "resumeDialog").commitAllowingStateLoss();
    }
}

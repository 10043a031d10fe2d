/*
 * Runs a two-page sign-up screen: page one checks a phone number with an SMS code, and page two
 * collects an account name and password. onCreate builds the presenter, binds the views, wires the
 * Rx listeners and then sets step 0, in that order. The commit button reads pagerPosition to
 * decide whether it verifies the code or signs up, and only showNextPager moves that position
 * forward. Sign-up results go to the global AccountGlobal callback when one is set, and otherwise
 * to the plugin hook that is registered in onCreate and unregistered in onDestroy.
 */
package com.meituan.epassport.modules.signup.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.SignUpUtils;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.plugins.callbacks.EpassportSignUpHook;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.RegularUtils;
import com.meituan.epassport.utils.ToastUtil;
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Acts as the view half of the sign-up contract: it forwards input to the presenter and reacts to
 * the presenter's callbacks for page changes, the code countdown, toasts and results.
 */
public class SignUpActivity extends BaseActivity implements SignUpContract.View {
    private SignUpContract.Presenter mPresenter;

    private StepView mStepView;
    private ViewFlipper mMFlipper;
    //中国 +86
    private TextView mHeadCode;
    //arrow
    private ImageView mCodeArrow;

    //===========第一页
    //手机号码输入框
    private EditText mPhoneEdit;
    //验证码输入框
    private EditText mMsgEdit;
    //验证按钮
    private Button mCaptchaBtn;
    private ImageView mClearOne;
    private ImageView mClearTwo;

    //===========第二页
    //账号名输入框
    private EditText mAccountEdit;
    private ImageView mClearAcc;
    //密码输入框
    private EditText mPasswordEdit;
    private ImageView mClearPassword;
    private ToggleButton mPasswordEye;

    //操作按钮
    private Button mCommitBtn;

    /**
     * Index of the visible flipper page, either 0 for phone verification or 1 for account details.
     * showNextPager only ever raises it, and never above 1.
     */
    private int pagerPosition = 0;

    private PopupListAdapter mCountryListAdapter;
    //国际区号弹框
    private ListPopupWindow mCountryListPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_sign_up_activity, true);
        showBackButton();
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        setToolbarTitle(R.string.biz_sign_up);
        // Must come before subscribeEvent, because the click handlers call mPresenter, and before
        // onDestroy, which calls unSubscribe on it.
        mPresenter = createPresenter();
        findViews();

        initViews();
        subscribeEvent();

        // Runs after the subscriptions so it has the last word on the initial commit button state:
        // the button starts disabled with the next-step label.
        stepPosition(pagerPosition);

        // stepPosition on page 1 and both result methods read this hook through
        // getEpassportSignUpHook, so it must be registered before either can run.
        EpassportPlugins.getInstance().registerEpassportSignUpHook(new EpassportSignUpHook());
    }

    /**
     * Protected so it can be overridden. The presenter gets its dependencies injected before it is
     * returned, so it is ready when the view first uses it.
     */
    protected SignUpContract.Presenter createPresenter() {

        SignUpContract.Presenter presenter = new SignUpPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }

    private void findViews() {
        mStepView = findViewById(R.id.step_header);
        mMFlipper = findViewById(R.id.mFlipper);
        //中国 +86
        findViewById(R.id.inter_code_layout).setVisibility(BizThemeManager.THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);
        mCodeArrow = findViewById(R.id.code_arrow);
        mHeadCode = findViewById(R.id.head_code);
        //===========第一页
        mPhoneEdit = findViewById(R.id.phone_edit);
        mMsgEdit = findViewById(R.id.msg_edit);
        mCaptchaBtn = findViewById(R.id.captcha_btn);
        mClearOne = findViewById(R.id.clear_one);
        mClearTwo = findViewById(R.id.clear_two);

        //===========第二页
        mAccountEdit = findViewById(R.id.account_edit);
        mClearAcc = findViewById(R.id.clear_acc);
        mPasswordEdit = findViewById(R.id.password_edit);
        mClearPassword = findViewById(R.id.clear_password);
        mPasswordEye = findViewById(R.id.password_eye);
        //操作按钮
        mCommitBtn = findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
    }

    private void initViews() {

        initPopupWindow();

        mStepView.setAdapter(new StepView.StepAdapter() {
            // Holds the title resources by step. getTitle returns null for any position past the
            // array, so a position of 2 or more has no title.
            private int[] titles = {R.string.biz_check_phone_number, R.string.biz_optimize_acc_info};

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String getTitle(int position) {
                return position < titles.length ? getString(titles[position]) : null;
            }
        });

        //限制手机号码长度 最长15个字符
        mPhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    private void subscribeEvent() {
        //====================第一页
        final Observable<CharSequence> changePhoneOb = RxTextView.textChanges(mPhoneEdit).share();
        final Observable<CharSequence> changeMsgOb = RxTextView.textChanges(mMsgEdit);
        //观察输入框光标的获取
        final Observable<Boolean> focusPhoneOb = RxView.focusChanges(mPhoneEdit);
        final Observable<Boolean> focusMsgOb = RxView.focusChanges(mMsgEdit);

        //控制 clear 按钮 实际上只需要 输入框 获得光标 或者内容为空即可（但又不可以兼容）
        ObservableUtil.handleClearBtn(mClearOne, changePhoneOb, focusPhoneOb);
        ObservableUtil.handleClearBtn(mClearTwo, changeMsgOb, focusMsgOb);
        ObservableUtil.handleClearBtnClick(mClearOne, mPhoneEdit);
        ObservableUtil.handleClearBtnClick(mClearTwo, mMsgEdit);

        //手机号合法且按钮未在倒计时时，验证码按钮才可点击
        changePhoneOb
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Both tests must pass. A number that matches the simple mobile pattern
                        // still leaves the button disabled while its label is anything other than
                        // the idle retrieve-code string. This is only re-evaluated when the phone
                        // text changes.
                        return RegularUtils.isMobileSimple(charSequence.toString()) && TextUtils.equals(mCaptchaBtn.getText(), getString(R.string.biz_retrieve_code));
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        mCaptchaBtn.setEnabled(aBoolean);
                    }
                });


        //手机号码和验证码都输入才能使按钮变成可点击的
        Observable.combineLatest(changePhoneOb, changeMsgOb,
                new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence, CharSequence charSequence2) {
                        return !TextUtils.isEmpty(charSequence)
                                && !TextUtils.isEmpty(charSequence2)
                                && RegularUtils.isMobileSimple(charSequence.toString());
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The page-two combineLatest below writes to this same button, so
                        // whichever pair of fields changed most recently sets its enabled state.
                        mCommitBtn.setEnabled(aBoolean);
                    }
                });

        //发送验证码信息
        RxView.clicks(mCaptchaBtn)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The area code is taken from the label currently on mHeadCode and
                        // concatenated onto an empty string, so the presenter always receives a
                        // String.
                        mPresenter.sendSmsCode(mPhoneEdit.getText().toString(),
                                "" + AccountUtils.getI18nCode(mHeadCode.getText().toString()));
                    }
                });

        //让国际区号栏的点击 控制弹框显示
        RxView.clicks(mHeadCode)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        showPopupWindow();
                    }
                });

        //校验短信验证码
        //noinspection ResultOfMethodCallIgnored
        RxView.clicks(mCommitBtn)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The same button does different work on each page. On page 0 it sends the
                        // code, phone number and area code for verification. On page 1 it sends
                        // the account name and password. The page advances only when the presenter
                        // calls showNextPager.
                        if (pagerPosition == 0) {
                            mPresenter.verifySmsCode(mMsgEdit.getText().toString()
                                    , mPhoneEdit.getText().toString()
                                    , "" + AccountUtils.getI18nCode(mHeadCode.getText().toString()));
                        } else if (pagerPosition == 1) { //注册
                            mPresenter.signUp(mAccountEdit.getText().toString(), mPasswordEdit.getText().toString());
                        }
                    }
                });

        //=========== 第二页
        final Observable<CharSequence> changeAccountOb = RxTextView.textChanges(mAccountEdit).share();
        final Observable<CharSequence> changePasswordOb = RxTextView.textChanges(mPasswordEdit);
        final Observable<Boolean> focusAccountOb = RxView.focusChanges(mAccountEdit);
        final Observable<Boolean> focusPasswordOb = RxView.focusChanges(mPasswordEdit);

        ObservableUtil.handleClearBtn(mClearAcc, changeAccountOb, focusAccountOb);
        ObservableUtil.handleClearBtn(mClearPassword, changePasswordOb, focusPasswordOb);
        ObservableUtil.handleClearBtnClick(mClearAcc, mAccountEdit);
        ObservableUtil.handleClearBtnClick(mClearPassword, mPasswordEdit);

        //账号和密码都输入才能使按钮变成可点击的
        Observable.combineLatest(changeAccountOb, changePasswordOb,
                new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence, CharSequence charSequence2) {
                        return !TextUtils.isEmpty(charSequence)
                                && !TextUtils.isEmpty(charSequence2);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        mCommitBtn.setEnabled(aBoolean);
                    }
                });

        //点击密码可见按钮
        RxView.clicks(mPasswordEye)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // ToggleButton flips its checked state before the click listener runs, so
                        // this value is the new state: true means the password should be shown.
                        return mPasswordEye.isChecked();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean show) {
                        if (show) {
                            // A visible-password variation shows plain characters, and the
                            // password variation masks them. Both keep TYPE_CLASS_TEXT.
                            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        Editable charSequence = mPasswordEdit.getText();
                        if (!TextUtils.isEmpty(charSequence)) {
                            // Moves the caret to the end of the text after the input type is
                            // swapped, so typing continues after the last character. Empty text is
                            // skipped.
                            Selection.setSelection(charSequence, charSequence.length());
                        }
                    }
                });
    }

    private void initPopupWindow() {
        // Built once from initViews. The transparent background and modal mode make a tap outside
        // dismiss it without passing the tap through.
        mCountryListPopup = new ListPopupWindow(this);
        mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //弹窗出现的基准View
        mCountryListPopup.setAnchorView(mHeadCode);
        mCountryListPopup.setModal(true);
        //dismiss 的回调
        mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCodeArrow.setImageResource(R.drawable.biz_ic_arrow_down);
            }
        });
        //数据转换 设置展示数据
        this.mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
        mCountryListPopup.setAdapter(mCountryListAdapter);

    }

    public void showPopupWindow() {
        // Returns early if initPopupWindow has not run or the popup is already open, so show and
        // the arrow change happen only once per opening.
        if (mCountryListPopup == null || mCountryListPopup.isShowing()) {
            return;
        }
        mCountryListPopup.show();
        mCodeArrow.setImageResource(R.drawable.biz_ic_arrow_up);

        // The ListView is read after show(), because ListPopupWindow creates it only when shown. A
        // null result skips the click wiring.
        ListView listView = mCountryListPopup.getListView();
        if (listView != null) {
            // This subscribes on every opening. itemClicks installs the list's item-click
            // listener, so a new subscription replaces the one from an earlier opening.
            RxAdapterView.itemClicks(listView)
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer position) {
                            //先取消选中原先条目
                            List<PopupListAdapter.ItemModel> modelList = mCountryListAdapter.getData();
                            // Clears only the first selected item and stops there, which keeps the
                            // rule that at most one country is selected.
                            for (PopupListAdapter.ItemModel itemModel : modelList) {
                                if (itemModel.isSelected()) {
                                    itemModel.setSelected(false);
                                    break;
                                }
                            }
                            //选中被点击的
                            PopupListAdapter.ItemModel itemModel = (PopupListAdapter.ItemModel) mCountryListAdapter.getItem(position);
                            itemModel.setSelected(true);
                            // The chosen item's text becomes the area-code label, which the send
                            // and verify calls later pass through getI18nCode.
                            mHeadCode.setText(itemModel.getText());
                            mCountryListAdapter.notifyDataSetChanged();
                            mCountryListPopup.dismiss();
                        }
                    });
        }
    }


    @Override
    public void showNextPager() {
        // Only moves forward from page 0. Further calls do nothing, so the flipper and step header
        // cannot run past page 1.
        if (pagerPosition < 1) {
            pagerPosition += 1;
            stepPosition(pagerPosition);
            mMFlipper.showNext();
        }
    }

    private void stepPosition(int pos) {
        mStepView.setStepPosition(pos);
        // Every page change starts with the button disabled; it stays that way until the new
        // page's combineLatest marks the fields valid.
        mCommitBtn.setEnabled(false);
        if (pos == 0) {
            mCommitBtn.setText(R.string.biz_next_step);
        } else if (pos == 1) {
            mCommitBtn.setText(R.string.biz_sign_up);
            // On the sign-up page the registered hook gets the button after the default label is
            // set, so it can change the text.
            EpassportPlugins.getInstance().getEpassportSignUpHook().onChangeButtonText(mCommitBtn);
        }
    }

    @Override
    public void countdownMsgCode() {
        // Hands the captcha button to the shared countdown helper, which the presenter triggers
        // after a code is sent.
        SignUpUtils.countdownMsgCode(mCaptchaBtn);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * Exposes the popup itself, which may be null before initViews has run.
     */
    public ListPopupWindow getCountryListPopup() {
        return mCountryListPopup;
    }

    /**
     * The right button both dismisses the dialog and finishes the activity. The left button has no
     * action.
     */
    public void showSuccessDialog() {
        new SimpleDialogFragment.Builder()
                .setContent("注册正常")
                .setRightBtnText("我知道了")
                .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClick(View view, DialogFragment dialog) {
                    }

                    @Override
                    public void onRightBtnClick(View view, DialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "showSuccessDialog");
    }

    @Override
    public void signUpSuccess(User user) {
        // Saves the account info before anyone is notified, whichever receiver gets the success.
        BizPersistUtil.saveAccountInfo(this, user);
        EPassportSDK.ISignUpCallback signUpCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (signUpCallback != null) {
            // A global callback takes priority over the hook and is reset after one use. The hook
            // is used only when no callback is set.
            signUpCallback.onSignUpSuccess(this, user);
            AccountGlobal.INSTANCE.resetSignUpCallback(this);
        }else {
            EpassportPlugins.getInstance().getEpassportSignUpHook().onSuccess(this, user);
        }
    }

    @Override
    public void signUpFailure(Throwable throwable) {
        // Follows the same routing as success, but nothing is saved.
        EPassportSDK.ISignUpCallback signUpCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (signUpCallback != null) {
            signUpCallback.onSignUpFailure(this, throwable);
            AccountGlobal.INSTANCE.resetSignUpCallback(this);
        }else {
            EpassportPlugins.getInstance().getEpassportSignUpHook().onFailure(this, throwable);
        }
    }

    @Override
    public void handleThrowable(Throwable throwable) {
        // Hands any other presenter error to the shared business error helper.
        BizErrorHelper.handleThrowable(this, throwable);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's pending work when the screen goes away.
        mPresenter.unSubscribe();
        super.onDestroy();
        // Drops the hook registered in onCreate after the base class finishes tearing down.
        EpassportPlugins.getInstance().unregisterEpassportSignUpHook();
    }
}

/*
 * Runs a password, account-and-password or tenant recovery flow on one screen. A ViewFlipper holds
 * the pages, mPosition records which page is showing, and a StepView mirrors that index. The
 * launch mode read from the intent decides, in switchMode, which fields appear and which step
 * titles apply. One commit button is then routed by mode and step to presenter calls. The
 * presenter answers through the contract's view methods (showNextPager, showAccountList, the
 * countdowns, showFinishDialog), and stepPosition adjusts the button and sends page start/end
 * tracking for every step change.
 */
package com.meituan.epassport.modules.password.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.extra.EditTextFilter;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.password.FindPasswordContract;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.presenter.FindPassWordPresenter;
import com.meituan.epassport.modules.signup.SignUpUtils;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.KeyboardStatusDetector;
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

/**
 * Description: 忘记账号密码
 */
public class FindPassWordActivity extends BaseActivity implements FindPasswordContract.View, KeyboardStatusDetector.KeyboardVisibilityListener {
    public static final int LOGIN_REQUEST = 0x01;
    /**
     * 账号
     */
    public static final int TYPE_ACCOUNT = 1;
    /**
     * 手机号
     */
    public static final int TYPE_PHONE = 2;
    /**
     * 租户id
     */
    public static final int TYPE_TENANT = 3;
    /**
     * Intent extra key read once in onCreate; when the extra is absent the screen falls back to
     * TYPE_ACCOUNT.
     */
    public static final String LAUNCH_TYPE = "launch_type";
    private static final String TAG = "FindActivity";
    private StepView.StepAdapter mStepAdapter;
    private StepView mStepView;
    private EditText mCodeEdit;
    private EditText mAccountEdit;
    private EditText mResetPwdEdit;
    private EditText mCaptchaEdit;
    private TextView mCodeText;
    private TextView mAccountText;
    private ImageView mIvClearFirstTwo;
    private ImageView mIvClearFirstOne;
    private ImageView mIvClearSecondOne;
    private ImageView mIvClearThirdOne;
    private Button mCommitBtn;
    private View mCodeLayout;
    /**
     * Holds one of the TYPE_* values for the whole lifetime of the screen and is compared
     * throughout to choose labels, commit routing, list-click handling and tracking ids.
     */
    private int mModeType;
    /**
     * Zero-based index of the flipper page now shown; it starts at 0, is raised only by
     * showNextPager, is capped at 2 and is never lowered in this class.
     */
    private int mPosition;
    /**
     * Created in onCreate before any listener exists, so every click handler and the onDestroy
     * unsubscribe can use it without a null check.
     */
    private FindPasswordContract.Presenter mPresenter;

    private Button mCaptchaPhoneBtn;
    private ViewFlipper mFlipper;
    private TextView mHeadCode;
    private RelativeLayout mHeadCodeArrow;
    private ImageView mIvArrow;

    /**
     * Created only by initPopupWindow, which runs for phone and tenant modes; in account mode it
     * stays null, which is why showPopupWindow and onVisibilityChanged check it first.
     */
    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;

    private LinearLayout mHeadCodeLayout;
    private LinearLayout mCaptcha;
    private LinearLayout mAccountCheck;
    private ToggleButton passwordEye;
    private TextView mCaptchaPhone;
    private Button mCaptchaBtn;
    private ListView mAccountList;
    private TextView mCallService;
    private KeyboardStatusDetector mKeyboardDetector;
    private TextView mAnotherWayTv;
    /**
     * Kept current by onVisibilityChanged; showPopupWindow reads it so that a tap while the
     * keyboard is open only closes the keyboard.
     */
    private boolean isKeyboardVisible;
    private TextView mChooseViewHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_pass_word_activity, true);
        showBackButton();
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        // Must be read before switchMode and setListener run, since both branch on the mode; an
        // unexpected value matches no TYPE_* branch in those methods.
        mModeType = getIntent().getIntExtra(LAUNCH_TYPE, TYPE_ACCOUNT);
        mPresenter = createPresenter();
        // Views have to be bound before switchMode relabels them and before setListener attaches
        // handlers to them, so this order is required.
        findView();
        switchMode();
        setListener();
    }

    /**
     * Builds the presenter with this activity as its view and the shared scheduler provider, then
     * lets the injector fill its dependencies; being protected, a subclass can override it to
     * supply another presenter.
     */
    protected FindPasswordContract.Presenter createPresenter() {
        FindPasswordContract.Presenter presenter = new FindPassWordPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }


    private void findView() {
        mStepView = findViewById(R.id.step_header);
        mIvClearFirstOne = findViewById(R.id.biz_iv_clear_one);
        mIvClearFirstTwo = findViewById(R.id.biz_iv_clear_two);
        mCodeLayout = findViewById(R.id.biz_code_layout);
        mCodeText = findViewById(R.id.code_text);
        mCodeEdit = findViewById(R.id.code_edit);
        //账号码
        mAccountText = findViewById(R.id.account_text);
        mAccountEdit = findViewById(R.id.account_edit);
        mCaptchaPhoneBtn = findViewById(R.id.code_btn);

        // Caps the first field at 15 characters; that field holds the business number in account
        // mode and the phone number in phone and tenant modes.
        mCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        //手机验证码相关信息
        mHeadCodeLayout = findViewById(R.id.head_code_layout);
        mHeadCodeArrow = findViewById(R.id.head_code_arrow);
        mHeadCode = findViewById(R.id.head_code);
        mIvArrow = findViewById(R.id.biz_ic_arrow);
        mIvClearSecondOne = findViewById(R.id.biz_iv_clear_second_one);

        //选择账号相关信息
        mAccountCheck = findViewById(R.id.account_check);
        mAccountList = findViewById(R.id.account_list);
        mChooseViewHint = findViewById(R.id.choose_account_hint); // 选择账户的提示


        //验证验证码相关信息
        mCaptcha = findViewById(R.id.captcha);
        mCaptchaPhone = findViewById(R.id.captcha_phone);
        mCaptchaEdit = findViewById(R.id.captcha_edit);
        mCaptchaBtn = findViewById(R.id.captcha_btn);
        mIvClearThirdOne = findViewById(R.id.biz_iv_clear_third_one);

        //密码重置相关信息
        mResetPwdEdit = findViewById(R.id.reset_password);
        // The 16-character filter on the new password applies only when the global account params
        // report a non-zero part type; otherwise the field keeps its layout settings.
        if (AccountGlobal.INSTANCE.getAccountParams().getPartType() != 0) {
            EditTextFilter.setFilter(mResetPwdEdit, 16);
        }

        // 眼睛
        passwordEye = findViewById(R.id.password_eye);

        mCommitBtn = findViewById(R.id.commit_btn);
        // Button background and service-link colour come from the active theme, so branding
        // changes need no layout edits.
        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());

        // 拨打服务电话
        mCallService = findViewById(R.id.call_service);
        mCallService.setTextColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));

        mFlipper = findViewById(R.id.mFlipper);

        mAnotherWayTv = findViewById(R.id.another_way_tv);
    }

    @Override
    public void showNextPager() {
        // Called by the presenter after a step succeeds. Because the index is capped at 2, a call
        // on the last page does nothing, and the flipper, step header and button state move
        // together through stepPosition.
        if (mPosition != 2) {
            mPosition += 1;
            mFlipper.showNext();
            stepPosition(mPosition);
        }
    }

    private void switchMode() {
        // Account mode: the tenant-code row shows only if the theme asks for it, the SMS captcha
        // page is used for step 1, and the account-choice list is hidden.
        if (mModeType == TYPE_ACCOUNT) {
            mCodeLayout.setVisibility(BizThemeManager.THEME.isShowTenant() ? View.VISIBLE : View.GONE);
            setToolbarTitle(R.string.biz_forget_password);
            mAccountText.setText(R.string.biz_business_account);
            mCodeText.setText(R.string.biz_business_number);
            mCodeEdit.setHint(R.string.biz_please_input_bus_num);
            mAccountEdit.setHint(R.string.biz_please_input_bus_acc);
            mCaptchaPhoneBtn.setVisibility(View.GONE);
            mHeadCodeLayout.setVisibility(View.GONE);
            // Email-address variation gives a keyboard suited to account names that may contain @
            // or dots.
            mAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mAccountCheck.setVisibility(View.GONE);
            mCaptcha.setVisibility(View.VISIBLE);
            //设置Step的adapter
            mStepAdapter = new StepView.StepAdapter() {
                // Titles are string resource ids resolved lazily through getString, so they follow
                // the current locale.
                int[] titles = {R.string.biz_input_account, R.string.biz_captcha_phone_number, R.string.biz_rewrite_password};

                @Override
                public int getCount() {
                    return 3;
                }

                @Override
                public String getTitle(int position) {
                    // Positions past the array return null rather than throwing, which covers any
                    // request beyond getCount.
                    return position < titles.length ? getString(titles[position]) : null;
                }
            };
        } else if (mModeType == TYPE_PHONE) {
            // Phone mode always shows the first row as the phone field and reuses the second field
            // for the SMS code; the region-code row and its popup depend on the theme.
            mCodeLayout.setVisibility(View.VISIBLE);
            setToolbarTitle(R.string.biz_forget_acc_pw);
            mCodeText.setText(R.string.biz_phone_number);
            mAccountText.setText(R.string.biz_captcha_number);
            mCodeEdit.setHint(R.string.biz_please_input_phone_number);
            mAccountEdit.setHint(R.string.biz_please_captcha_number);
            mCaptchaPhoneBtn.setVisibility(View.VISIBLE);
            mHeadCodeLayout.setVisibility(BizThemeManager.THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);
            initPopupWindow();
            mAccountCheck.setVisibility(View.VISIBLE);
            mCaptcha.setVisibility(View.GONE);
            //设置Step的adapter
            mStepAdapter = new StepView.StepAdapter() {
                // Step 1 in this mode is the account list, filled by showAccountList once the SMS
                // code is verified.
                int[] titles = {R.string.biz_captcha_phone_number, R.string.biz_choose_account, R.string.biz_rewrite_password};

                @Override
                public int getCount() {
                    return 3;
                }

                @Override
                public String getTitle(int position) {
                    return position < titles.length ? getString(titles[position]) : null;
                }
            };
        } else if (mModeType == TYPE_TENANT) {
            // Tenant mode shares the phone-mode layout but sets up its own two-step adapter.
            switchForgetTenant();
        }
        // Runs for every mode after its branch, so the adapter is attached once; stepPosition(0)
        // shows the commit button and starts tracking for the first page, and the button stays
        // disabled until a text watcher sees input.
        mStepView.setAdapter(mStepAdapter);
        stepPosition(0);
        mCommitBtn.setEnabled(false);
    }

    /**
     * Mirrors the phone-mode setup except for the toolbar title and a two-step adapter; unlike the
     * other modes it leaves mCodeLayout at its layout visibility.
     */
    private void switchForgetTenant() {
        setToolbarTitle(R.string.biz_forget_tenant);
        mCodeText.setText(R.string.biz_phone_number);
        mAccountText.setText(R.string.biz_captcha_number);
        mCodeEdit.setHint(R.string.biz_please_input_phone_number);
        mAccountEdit.setHint(R.string.biz_please_captcha_number);
        mCaptchaPhoneBtn.setVisibility(View.VISIBLE);
        mHeadCodeLayout.setVisibility(BizThemeManager.THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);
        initPopupWindow();
        mAccountCheck.setVisibility(View.VISIBLE);
        mCaptcha.setVisibility(View.GONE);

        //设置Step的adapter
        mStepAdapter = new StepView.StepAdapter() {
            // Only two steps exist because the flow ends when an account is picked from the list,
            // returning its tenant key to the caller.
            int[] titles = {R.string.biz_captcha_phone_number, R.string.pretty_choose_account};

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String getTitle(int position) {
                return position < titles.length ? getString(titles[position]) : null;
            }
        };
    }

    @Override
    public void showAccountList(AccInfo accInfo) {
        // A null result, a null list or an empty list leaves the current adapter untouched, so
        // nothing is cleared on an empty response.
        if (accInfo != null && accInfo.getList() != null && !accInfo.getList().isEmpty()) {
            AccountAdapter adapter = new AccountAdapter();
            adapter.setData(accInfo.getList());
            mAccountList.setAdapter(adapter);
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    //获取国际区号
    private String getInterCode(String country) {
        String interCode = "86";
        if (!TextUtils.isEmpty(country)) {
            int index = country.indexOf('(');
            interCode = country.substring(1, index);
        }
        return interCode;
    }

    /**
     * The popup is anchored under the region-code row and made modal so outside taps close it;
     * closing it in any way flips the arrow icon back down.
     */
    private void initPopupWindow() {
        mCountryListPopup = new ListPopupWindow(this);
        mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCountryListPopup.setAnchorView(mHeadCodeLayout);
        mCountryListPopup.setModal(true);
        mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setImageResource(R.drawable.biz_ic_arrow_down);
            }
        });
        // The list items are derived from the constant country array, and each item's text is what
        // later appears in the region header parsed by getInterCode.
        mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
        mCountryListPopup.setAdapter(mCountryListAdapter);
    }

    /**
     * If the keyboard is open, the first tap only hides it; the user taps again once
     * onVisibilityChanged has cleared isKeyboardVisible, and the popup then opens only if it is
     * not already showing.
     */
    public void showPopupWindow() {
        if (isKeyboardVisible) {
            AccountUtils.hideSoftInput(this);
        } else {
            if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
                mCountryListPopup.show();
                mIvArrow.setImageResource(R.drawable.biz_ic_arrow_up);

                // The list view is fetched after show because ListPopupWindow creates it only
                // while showing; a new click subscription is made on each opening.
                ListView listView = mCountryListPopup.getListView();
                if (listView != null) {
                    RxAdapterView.itemClicks(listView)
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    // Keeps a single selection: the first selected item is cleared
                                    // before the tapped one is marked, then the header text is
                                    // replaced and the popup closed.
                                    List<PopupListAdapter.ItemModel> modelList = mCountryListAdapter.getData();
                                    for (PopupListAdapter.ItemModel itemModel : modelList) {
                                        if (itemModel.isSelected()) {
                                            itemModel.setSelected(false);
                                            break;
                                        }
                                    }
                                    PopupListAdapter.ItemModel itemModel = (PopupListAdapter.ItemModel) mCountryListAdapter.getItem(integer);
                                    itemModel.setSelected(true);
                                    mHeadCode.setText(itemModel.getText());
                                    mCountryListAdapter.notifyDataSetChanged();
                                    mCountryListPopup.dismiss();
                                }
                            });
                }
            }
        }
    }

    private void setListener() {
        // The detector reports keyboard visibility back through onVisibilityChanged, which drives
        // isKeyboardVisible and the popup handling.
        mKeyboardDetector = new KeyboardStatusDetector();
        mKeyboardDetector.registerActivity(this);
        mKeyboardDetector.setmVisibilityListener(this);

        mHeadCodeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUtils.hideSoftInput(FindPassWordActivity.this);
                // Tenant mode reuses the phone handler because both flows begin with phone plus
                // SMS code verification.
                if (mModeType == TYPE_PHONE) {
                    clickPhoneCommitBtn();
                } else if (mModeType == TYPE_ACCOUNT) {
                    clickAccountCommitBtn();
                } else if (mModeType == TYPE_TENANT) {
                    // 租户的
                    clickPhoneCommitBtn();
                }
            }
        });
        mAccountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // With the tenant row shown, both the code field and the account field must be
                // non-empty to enable commit; without it, the account field alone decides.
                if (BizThemeManager.THEME.isShowTenant()) {
                    if (s.length() == 0 || mCodeEdit.length() == 0) {
                        mCommitBtn.setEnabled(false);
                    } else {
                        mCommitBtn.setEnabled(true);
                    }
                } else {
                    mCommitBtn.setEnabled(s.length() == 0 ? false : true);
                }
            }
        });

        // Text and focus streams feed the clear icons for the first two fields, and the click
        // bindings empty the matching field when its icon is tapped.
        Observable<CharSequence> codeTxtOb = RxTextView.textChanges(mCodeEdit);
        Observable<CharSequence> accountTxtOb = RxTextView.textChanges(mAccountEdit);

        Observable<Boolean> focusCodeOb = RxView.focusChanges(mCodeEdit);
        Observable<Boolean> focusAccOb = RxView.focusChanges(mAccountEdit);

        ObservableUtil.handleClearBtn(mIvClearFirstOne, codeTxtOb, focusCodeOb);
        ObservableUtil.handleClearBtn(mIvClearFirstTwo, accountTxtOb, focusAccOb);
        ObservableUtil.handleClearBtnClick(mIvClearFirstOne, mCodeEdit);
        ObservableUtil.handleClearBtnClick(mIvClearFirstTwo, mAccountEdit);

        // Enter on key-down triggers the same path as tapping commit; returning false lets the
        // field still receive the key event.
        mAccountEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });

        // The captcha field's clear icon is the one bound to mIvClearSecondOne, not
        // mIvClearThirdOne.
        Observable<CharSequence> captchaTxtOb = RxTextView.textChanges(mCaptchaEdit);
        Observable<Boolean> focusCaptchaOb = RxView.focusChanges(mCaptchaEdit);

        ObservableUtil.handleClearBtn(mIvClearSecondOne, captchaTxtOb, focusCaptchaOb);
        ObservableUtil.handleClearBtnClick(mIvClearSecondOne, mCaptchaEdit);

        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });

        Observable<CharSequence> resetPwdTxtOb = RxTextView.textChanges(mResetPwdEdit);
        Observable<Boolean> focusResetPwdOb = RxView.focusChanges(mResetPwdEdit);

        mResetPwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });
        ObservableUtil.handleClearBtn(mIvClearThirdOne, resetPwdTxtOb, focusResetPwdOb);
        ObservableUtil.handleClearBtnClick(mIvClearThirdOne, mResetPwdEdit);

        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });

        // On the captcha page the button depends only on this field being non-empty; stepPosition
        // disables it when the page opens.
        mCaptchaEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mCommitBtn.setEnabled(s.length() == 0 ? false : true);
            }
        });
        // On the reset page the button is enabled by any non-empty password; stepPosition(2)
        // disables it on entry so an empty submit cannot happen.
        mResetPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    mCommitBtn.setEnabled(false);
                } else {
                    mCommitBtn.setEnabled(true);
                }
            }
        });
        // The send-SMS button needs text that passes the simple mobile check and a label equal to
        // the retrieve-code string, so it stays off whenever its label shows anything else.
        mCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (BizThemeManager.THEME.isShowTenant()) {
                    if (s.length() == 0 || mAccountEdit.length() == 0) {
                        mCommitBtn.setEnabled(false);
                    } else {
                        mCommitBtn.setEnabled(true);
                    }
                }
                mCaptchaPhoneBtn.setEnabled(RegularUtils.isMobileSimple(s.toString()) && TextUtils.equals(mCaptchaPhoneBtn.getText(), getString(R.string.biz_retrieve_code)));
            }
        });
        // In phone mode the reset page is opened first, then the picked account's login and part
        // key are stored on the presenter for the later reset call; in tenant mode the choice is
        // returned as "tenant" and "login" extras with RESULT_OK and the screen closes.
        mAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mModeType == TYPE_PHONE) {
                    showNextPager();
                    AccInfo.Account account = (AccInfo.Account) parent.getAdapter().getItem(position);
                    if (account != null) {
                        mPresenter.setLogin(account.login);
                        mPresenter.setPartKey(account.part_key);
                    }
                }

                if (mModeType == TYPE_TENANT) {
                    Intent intent = new Intent();
                    AccInfo.Account account = (AccInfo.Account) parent.getAdapter().getItem(position);
                    intent.putExtra("tenant", account.part_key);
                    intent.putExtra("login", account.login);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Resend button on the account-mode captcha page; the presenter handles the request and
        // calls countdownSmsPassword on success.
        mCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.sendSmsPassword(false);
            }
        });
        // Phone and tenant modes: an empty phone shows a toast; otherwise the SMS request goes out
        // with the region code parsed from the header.
        mCaptchaPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mCodeEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(v.getContext(), "请输入手机号");
                } else {
                    mPresenter.sendSmsCode(phone, getInterCode(mHeadCode.getText().toString()));
                }
            }
        });

        // ACTION_DIAL opens the dialer with the configured service number filled in; it does not
        // place the call itself.
        mCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone());
                intent.setData(data);
                startActivity(intent);
            }
        });
        setToggleEyeListener();
        // The alternative-recovery link appears only in phone mode and only when the theme
        // provides both its text and its click listener.
        if (mModeType == TYPE_PHONE && !TextUtils.isEmpty(BizThemeManager.THEME.getFindPwdText()) && BizThemeManager.THEME.getFindPwdTvClickListener() != null) { // 账号密码才有
            mAnotherWayTv.setVisibility(View.VISIBLE);
            mAnotherWayTv.setText(BizThemeManager.THEME.getFindPwdText());
            mAnotherWayTv.setTextColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
            mAnotherWayTv.setOnClickListener(BizThemeManager.THEME.getFindPwdTvClickListener());
        }
    }

    /**
     * Applies per-step UI rules, then moves tracking and the step header. The call-service check
     * reads mPosition rather than pos; the shown callers pass equal values (0 from switchMode,
     * mPosition from showNextPager).
     */
    private void stepPosition(int pos) {
        if (pos == 0) {
            mCommitBtn.setVisibility(View.VISIBLE);
        } else if (pos == 1) {
            mCommitBtn.setEnabled(false);
            // On step 1 phone mode hides commit, since the choice is made by tapping a list row;
            // tenant mode hides it too and swaps the hint text.
            mCommitBtn.setVisibility(mModeType == TYPE_PHONE ? View.GONE : View.VISIBLE);
            if (mModeType == TYPE_TENANT) {
                mCommitBtn.setVisibility(View.GONE);
                mChooseViewHint.setText(getString(R.string.find_tenant_id));
            }
        } else if (pos == 2) {
            // The last step relabels the button to confirm and disables it until the password
            // watcher sees input.
            mCommitBtn.setText("确认");
            mCommitBtn.setEnabled(false);
            mCommitBtn.setVisibility(View.VISIBLE);
        }
        // The service-phone link shows only on the account-mode captcha page and only when the
        // global setting allows it.
        if (mModeType == TYPE_ACCOUNT && mPosition == 1 && AccountGlobal.INSTANCE.isServicePhone()) {
            mCallService.setVisibility(View.VISIBLE);
            mCallService.setTextColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
        } else {
            mCallService.setVisibility(View.GONE);
        }
        // Ends the previous page before starting the new one; at step 0 this passes -1, which
        // exitTrack ignores.
        exitTrack(pos - 1);
        enterTrack(pos);
        mStepView.setStepPosition(pos);
    }

    /**
     * 账号模式下提交按钮的点击处理
     */
    private void clickAccountCommitBtn() {
        // Account mode steps: 0 requests an SMS from business number and account, 1 verifies the
        // received captcha, 2 submits the new password; other indexes do nothing.
        switch (mPosition) {
            case 0:
                //验证account中的信息
                mPresenter.sendSmsAccount(mCodeEdit.getText().toString(), mAccountEdit.getText().toString());
                break;
            case 1:
                //验证短信验证码
                mPresenter.verifySmsPassword(mCaptchaEdit.getText().toString());
                break;
            case 2:
                //修改密码
                mPresenter.resetPasswordForAcc(mResetPwdEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 手机号及租户模式下提交按钮的点击处理
     */
    private void clickPhoneCommitBtn() {
        // Step 0 verifies the code typed in mAccountEdit (relabelled as the code field) against
        // the phone in mCodeEdit; step 1 has no case because it advances through account-list
        // clicks.
        switch (mPosition) {
            case 0:
                //验证手机短信验证码
                String code = mAccountEdit.getText().toString();
                String phone = mCodeEdit.getText().toString();
                String interCode = getInterCode(mHeadCode.getText().toString());
                mPresenter.verifySmsCode(code, phone, interCode);
                break;
            case 2:
                //修改密码
                mPresenter.resetPasswordForPhone(mResetPwdEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void getMaskPhoneSuccess(PhoneInfo phoneInfo) {
        // Fills the captcha page's prompt with the masked mobile number from the presenter,
        // formatted into the resource string.
        mCaptchaPhone.setText(String.format(getString(R.string.biz_phone_captcha), phoneInfo.maskMobile));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void countdownSmsPassword() {
        // Countdown for the account-mode resend button; countdownSmsCode below does the same for
        // the phone-mode send button.
        SignUpUtils.countdownMsgCode(mCaptchaBtn);
    }

    @Override
    public void countdownSmsCode() {
        SignUpUtils.countdownMsgCode(mCaptchaPhoneBtn);
    }

    /**
     * Each click on the eye is mapped to its checked state, which selects a visible or masked
     * password input type.
     */
    private void setToggleEyeListener() {
        RxView.clicks(passwordEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return passwordEye.isChecked();
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    mResetPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mResetPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                CharSequence charSequence = mResetPwdEdit.getText();
                if (!TextUtils.isEmpty(charSequence)) {
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // any existing text.
                    Selection.setSelection((Editable) charSequence, charSequence.length());
                }
            }
        });
        // The programmatic click toggles the eye and fires the stream once, so the password field
        // gets a matching input type at startup.
        passwordEye.performClick();
    }

    @Override
    public void showFinishDialog() {
        // A globally registered forgot-password callback takes precedence; only without it is the
        // success dialog shown, and only that path sends the view tracking.
        if (AccountGlobal.INSTANCE.mIForgotCallback != null) {
            AccountGlobal.INSTANCE.mIForgotCallback.onResetPasswordSuccess(this);
        } else {
            new SimpleDialogFragment.Builder()
                    .setContent("修改成功,下次登录请使用新密码")
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialog) {

                        }

                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            // Dismissing and finishing together closes the flow once the user
                            // acknowledges success.
                            dialogFragment.dismiss();
                            finish();
                        }
                    }).build()
                    .show(getSupportFragmentManager(), "FindPasswordSuccess");
            if (mModeType == TYPE_ACCOUNT) {
                StatUtil.onView("40629573", "c_r9unl5q4", "b_0kxsp3ib");
            } else if (mModeType == TYPE_PHONE) {
                StatUtil.onView("40629595", "c_pgewb66i", "b_pjocosgo");
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        isKeyboardVisible = visible;
        //隐藏区号的选择listview
        if (mCountryListPopup != null && mCountryListPopup.isShowing()) {
            mCountryListPopup.dismiss();
            if (!visible) {
                mCountryListPopup.show();
            }
        }
    }

    /**
     * Page id for tracking by mode and step; in account and phone modes any index of 2 or more
     * takes the last branch, in tenant mode any index past 0 does, and an unknown mode gives an
     * empty string.
     */
    private String getPageId(int position) {
        String pageId;
        switch (mModeType) {
            case TYPE_ACCOUNT: {
                if (position == 0) {
                    pageId = "40629561";
                } else if (position == 1) {
                    pageId = "40629565";
                } else {
                    pageId = "40629573";
                }
                break;
            }
            case TYPE_PHONE: {
                if (position == 0) {
                    pageId = "40629587";
                } else if (position == 1) {
                    pageId = "40629592";
                } else {
                    pageId = "40629595";
                }
                break;
            }
            case TYPE_TENANT: {
                if (position == 0) {
                    pageId = "40629537";
                } else {
                    pageId = "40629545";
                }
                break;
            }
            default:
                pageId = "";
        }
        return pageId;
    }

    /**
     * Same mode and step mapping as getPageId, returning the tracking cid passed alongside the
     * page id.
     */
    private String getCid(int position) {
        String cid;
        switch (mModeType) {
            case TYPE_ACCOUNT: {
                if (position == 0) {
                    cid = "c_urq7mieh";
                } else if (position == 1) {
                    cid = "c_fas57u0t";
                } else {
                    cid = "c_r9unl5q4";
                }
                break;
            }
            case TYPE_PHONE: {
                if (position == 0) {
                    cid = "c_zcfttpbk";
                } else if (position == 1) {
                    cid = "c_f67equv8";
                } else {
                    cid = "c_pgewb66i";
                }
                break;
            }
            case TYPE_TENANT: {
                if (position == 0) {
                    cid = "c_30t2kapa";
                } else {
                    cid = "c_8ru3gypf";
                }
                break;
            }
            default:
                cid = "";
        }
        return cid;
    }

    /**
     * Starts page tracking for the given step; stepPosition calls it right after ending the
     * previous one.
     */
    private void enterTrack(int position) {
        StatUtil.onPageStart(getPageId(position), getCid(position));
    }

    /**
     * Negative positions are skipped, which covers the -1 that stepPosition passes when entering
     * the first step.
     */
    private void exitTrack(int position) {
        if (position >= 0) {
            StatUtil.onPageEnd(getPageId(position), getCid(position));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the presenter's running requests and ends tracking for whichever step was open
        // when the screen goes away.
        mPresenter.unSubscribe();
        super.onDestroy();
        exitTrack(mPosition);
    }

    /**
     * No-op TextWatcher base so the anonymous watchers above override only afterTextChanged; their
     * super calls do nothing.
     */
    private static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

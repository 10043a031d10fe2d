/*
 * Drives a two-step screen for replacing the bound phone number: step 0 verifies an SMS code sent
 * to the current number, and step 1 sends and verifies a code for a new number. Input fields are
 * wired through RxBinding streams that switch the captcha and commit buttons on and off. User
 * actions go to a contract presenter, which calls back into the view methods to run countdowns,
 * move to the next step or report the bind result. The shared pagerPosition decides which
 * verification the single commit button performs, so it has to move in step with the ViewFlipper
 * page.
 */
package com.meituan.epassport.modules.bindphone.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.meituan.epassport.dialog.BindResumeDialog;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.bindphone.RebindPhoneContract;
import com.meituan.epassport.modules.bindphone.presenter.RebindPhonePresenter;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.CountDownHandler;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.RegularUtils;
import com.meituan.epassport.utils.ToastUtil;
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class RebindPhoneActivity extends BaseActivity implements RebindPhoneContract.View {

    private ViewFlipper mMFlipper;
    private EditText mOldPhoneEdit;
    private EditText mOldMsgEdit;
    private Button mOldCaptchaBtn;
    private ImageView mOldClearOne;
    private ImageView mOldClearTwo;
    private ImageView mCodeArrow;
    private TextView mHeadCode;
    private EditText mNewPhoneEdit;
    private EditText mNewMsgEdit;
    private Button mNewCaptchaBtn;
    private ImageView mNewClearOne;
    private ImageView mNewClearTwo;
    private Button mCommitBtn;

    private ListPopupWindow mCountryListPopup;
    private PopupListAdapter mCountryListAdapter;
    /**
     * Current number and its country code, read from the launching Intent; step 0 sends and
     * verifies against these values, not against whatever the old-phone field shows.
     */
    private String mPhoneNum;
    private int mInterCode;

    private RebindPhoneContract.Presenter mPresenter;

    /**
     * 0 while verifying the old number, 1 once showNextPager has moved to the new-number page; no
     * other value is ever set.
     */
    private int pagerPosition = 0;
    private StepView mStepView;
    /**
     * Stays null until showBindDialogFragment creates it, which is why publishBindObservable
     * checks it.
     */
    protected BindResumeDialog mBindResumeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before subscribeEvent runs, because every stream there
        // subscribes to fields that findViews assigns.
        initContentView(R.layout.biz_rebind_activity, true);
        showBackButton();
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        setToolbarTitle(R.string.biz_rebind_phone);
        mPresenter = createPresenter();
        findViews();
        initViews();
        subscribeEvent();
        // Runs after subscribeEvent so the commit button ends up disabled and labelled for step 0,
        // whatever the initial text emissions set it to.
        stepPosition(pagerPosition);
        setBackPressedCallback(AccountGlobal.INSTANCE.getBackPressedCallback());
    }

    protected RebindPhoneContract.Presenter createPresenter() {
        RebindPhoneContract.Presenter presenter = new RebindPhonePresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }

    @Override
    protected void onDestroy() {
        // Presenter subscriptions are released only when the screen is destroyed.
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    private void findViews() {
        mStepView = findViewById(R.id.step_header);
        mMFlipper = findViewById(R.id.mFlipper);
        mOldPhoneEdit = findViewById(R.id.old_phone_edit);
        mOldMsgEdit = findViewById(R.id.old_msg_edit);
        mOldCaptchaBtn = findViewById(R.id.old_captcha_btn);
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 86 when the extra is missing. With 86 and "13800000000" the field
            // shows "+86 13800000000".
            mInterCode = intent.getIntExtra(BizConstants.INTER_CODE, 86);
            mPhoneNum = intent.getStringExtra(BizConstants.PHONE_NUM);
            mOldPhoneEdit.setText("+" + mInterCode + " " + mPhoneNum);
        }
        mOldClearOne = findViewById(R.id.old_clear_one);
        mOldClearTwo = findViewById(R.id.old_clear_two);
        // The country-code picker for the new number is shown only when the theme enables region
        // codes.
        findViewById(R.id.inter_code_layout).setVisibility(BizThemeManager.THEME.isShowRegionCode() ? View.VISIBLE : View.GONE);
        mCodeArrow = findViewById(R.id.code_arrow);
        mHeadCode = findViewById(R.id.head_code);
        mNewPhoneEdit = findViewById(R.id.new_phone_edit);
        mNewMsgEdit = findViewById(R.id.new_msg_edit);
        mNewCaptchaBtn = findViewById(R.id.new_captcha_btn);
        mNewClearOne = findViewById(R.id.new_clear_one);
        mNewClearTwo = findViewById(R.id.new_clear_two);
        mCommitBtn = findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
    }

    private void initViews() {
        initPopupWindow();
        mStepView.setAdapter(new StepView.StepAdapter() {

            int[] titles = {R.string.check_previous_phone, R.string.bind_new_phone};

            // Fixed at two steps, matching the length of titles; getTitle returns null for any
            // position past the array.
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String getTitle(int position) {
                return position < titles.length ? getString(titles[position]) : null;
            }

        });
    }

    private void subscribeEvent() {
        Observable<CharSequence> oldPhoneEditOb = RxTextView.textChanges(mOldPhoneEdit);
        Observable<CharSequence> oldSmsEditOb = RxTextView.textChanges(mOldMsgEdit);
        Observable<Boolean> oldPhoneEditFocusOb = RxView.focusChanges(mOldPhoneEdit);
        Observable<Boolean> oldSmsEditFocusOb = RxView.focusChanges(mOldMsgEdit);
        ObservableUtil.handleClearBtn(mOldClearOne, oldPhoneEditOb, oldPhoneEditFocusOb);
        ObservableUtil.handleClearBtn(mOldClearTwo, oldSmsEditOb, oldSmsEditFocusOb);
        ObservableUtil.handleClearBtnClick(mOldClearOne, mOldPhoneEdit);
        ObservableUtil.handleClearBtnClick(mOldClearTwo, mOldMsgEdit);

        // With "+86 13800000000", indexOf(" ") is 3 and substring(4) leaves "13800000000" for the
        // mobile check. With no space, indexOf gives -1 and the whole string is checked.
        oldPhoneEditOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                // 跳过 "+区号 " 前缀，只校验手机号部分
                String s = charSequence.toString();
                int spaceIndex = s.indexOf(" ");
                String phoneStr = s.substring(spaceIndex + 1);
                return RegularUtils.isMobileSimple(phoneStr);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                EpassportPrint.e("J", "mOldCaptchaBtn::enable=" + aBoolean);
                mOldCaptchaBtn.setEnabled(aBoolean);
            }
        });

        // Old-page commit rule: both fields must be non-empty and the part after the code prefix
        // must pass the mobile check. combineLatest fires only after both fields have emitted at
        // least once.
        Observable.combineLatest(oldPhoneEditOb, oldSmsEditOb, new Func2<CharSequence, CharSequence, Boolean>() {

            @Override
            public Boolean call(CharSequence phoneNum, CharSequence smsCode) {
                String s = phoneNum.toString();
                int spaceIndex = s.indexOf(" ");
                String phoneStr = s.substring(spaceIndex + 1);
                EpassportPrint.e("J", "phoneNum=" + phoneNum + ",phoneStr=" + phoneStr);
                return !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(smsCode) && RegularUtils.isMobileSimple(phoneStr);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                EpassportPrint.e("J", "mCommitBtn::enable=" + aBoolean);
                mCommitBtn.setEnabled(aBoolean);
            }
        });


        RxView.clicks(mOldCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Uses mPhoneNum and mInterCode from the Intent, so editing the field text does
                // not change the number the code is sent to. The false flag marks the old-number
                // step.
                mPresenter.sendSmsCode(mPhoneNum, mInterCode + "", false);
            }
        });

        // share() makes the clear-button, captcha and commit subscribers below use one text-change
        // subscription on the new-phone field instead of one each.
        Observable<CharSequence> newPhoneEditOb = RxTextView.textChanges(mNewPhoneEdit).share();
        Observable<CharSequence> newSmsEditOb = RxTextView.textChanges(mNewMsgEdit);
        Observable<Boolean> newPhoneEditFocusOb = RxView.focusChanges(mNewPhoneEdit);
        Observable<Boolean> newSmsEditFocusOb = RxView.focusChanges(mNewMsgEdit);
        ObservableUtil.handleClearBtn(mNewClearOne, newPhoneEditOb, newPhoneEditFocusOb);
        ObservableUtil.handleClearBtn(mNewClearTwo, newSmsEditOb, newSmsEditFocusOb);
        ObservableUtil.handleClearBtnClick(mNewClearOne, mNewPhoneEdit);
        ObservableUtil.handleClearBtnClick(mNewClearTwo, mNewMsgEdit);

        RxView.clicks(mHeadCode).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showPopupWindow();
            }
        });

        // The new captcha button is enabled only when the number passes the mobile check and the
        // button still shows the retrieve-code label, so typing during a countdown cannot
        // re-enable it.
        newPhoneEditOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return RegularUtils.isMobileSimple(charSequence.toString()) &&
                        TextUtils.equals(mNewCaptchaBtn.getText(), getString(R.string.biz_retrieve_code));
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mNewCaptchaBtn.setEnabled(aBoolean);
            }
        });

        // Drives the same mCommitBtn as the old-page rule, so the last emission from either page's
        // streams sets its enabled state.
        Observable.combineLatest(newPhoneEditOb, newSmsEditOb, new Func2<CharSequence, CharSequence, Boolean>() {

            @Override
            public Boolean call(CharSequence charSequence, CharSequence charSequence2) {
                return !TextUtils.isEmpty(charSequence) && !TextUtils.isEmpty(charSequence2) && RegularUtils.isMobileSimple(charSequence.toString());
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCommitBtn.setEnabled(aBoolean);
            }
        });

        RxView.clicks(mNewCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The country code comes from the picker label, converted by
                // AccountUtils.getI18nCode and sent as a string; true marks the new-number step.
                mPresenter.sendSmsCode(mNewPhoneEdit.getText().toString(), AccountUtils.getI18nCode(mHeadCode.getText().toString()) + "", true);
            }
        });

        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Every commit first restores the new captcha button to its retrieve-code label
                // and enables it, which also lifts the label test in the enable rule above.
                countDownReset();
                // pagerPosition picks the verification: page 0 checks the code against the Intent
                // number, page 1 against the typed new number and selected country code.
                if (pagerPosition == 0) {
                    mPresenter.verifySmsCode(mOldMsgEdit.getText().toString(), mPhoneNum, (mInterCode + ""), false);
                } else if (pagerPosition == 1) {
                    mPresenter.verifySmsCode(mNewMsgEdit.getText().toString(), mNewPhoneEdit.getText().toString(), AccountUtils.getI18nCode(mHeadCode.getText().toString()) + "", true);
                }
            }
        });
    }

    /**
     * Puts the new captcha button back in its idle state, ending any visible countdown label.
     */
    private void countDownReset() {
        mNewCaptchaBtn.setText(R.string.biz_retrieve_code);
        mNewCaptchaBtn.setEnabled(true);
    }

    private void initPopupWindow() {
        // Builds the country-code dropdown once. It is anchored under the code label and modal, so
        // outside touches dismiss it.
        mCountryListPopup = new ListPopupWindow(this);
        mCountryListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCountryListPopup.setAnchorView(mHeadCode);
        mCountryListPopup.setModal(true);
        mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal, by selection or outside touch, flips the arrow back to pointing
                // down.
                mCodeArrow.setImageResource(R.drawable.biz_ic_arrow_down);
            }
        });

        // The adapter owns the ItemModel list built from BizConstants.COUNTRY_ARRAY; selection
        // state lives on those models.
        mCountryListAdapter = new PopupListAdapter(this, PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
        mCountryListPopup.setAdapter(mCountryListAdapter);

    }

    /**
     * Opens the dropdown only if it exists and is not already showing. The list view is available
     * only after show(), so the item-click subscription is attached here rather than in
     * initPopupWindow.
     */
    public void showPopupWindow() {
        if ((mCountryListPopup != null) && (!mCountryListPopup.isShowing())) {
            mCountryListPopup.show();
            mCodeArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            ListView listView = mCountryListPopup.getListView();
            if (listView != null) {
                RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // Clears the first selected model before marking the tapped one, so at
                        // most one country stays selected when the method only ever sets one at a
                        // time.
                        List<PopupListAdapter.ItemModel> modelList = mCountryListAdapter.getData();
                        for (PopupListAdapter.ItemModel itemModel : modelList) {
                            if (itemModel.isSelected()) {
                                itemModel.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.ItemModel itemModel = (PopupListAdapter.ItemModel) mCountryListAdapter.getItem(position);
                        itemModel.setSelected(true);
                        // The label text is what later gets converted by AccountUtils.getI18nCode
                        // when sending or verifying the new number.
                        mHeadCode.setText(itemModel.getText());
                        mCountryListAdapter.notifyDataSetChanged();
                        mCountryListPopup.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Moves forward only from page 0, so repeat calls cannot go past the last page. The new
     * captcha button starts disabled until the new-phone rule enables it.
     */
    private void showNextPager() {
        if (pagerPosition < 1) {
            pagerPosition++;
            stepPosition(pagerPosition);
            mNewCaptchaBtn.setEnabled(false);
            mMFlipper.showNext();
        }
        // Runs after stepPosition, so the final step's button reads "complete" rather than the
        // sign-up label stepPosition(1) sets.
        mCommitBtn.setText(getString(R.string.complete));
    }

    /**
     * Updates the header and relabels the shared commit button, and always disables it until the
     * page's input rule emits again.
     */
    private void stepPosition(int pos) {
        mStepView.setStepPosition(pos);
        mCommitBtn.setEnabled(false);
        if (pos == 0) {
            mCommitBtn.setText(R.string.biz_next_step);
        } else if (pos == 1) {
            mCommitBtn.setText(R.string.biz_sign_up);
        }
    }

    /**
     * Called by the presenter once the code for the old number is sent; the button stays disabled
     * until the countdown reaches 0.
     */
    @Override
    public void oldSmsAlreadySend() {
        mOldCaptchaBtn.setText(R.string.biz_retrieve_code_send);
        mOldCaptchaBtn.setEnabled(false);
    }

    /**
     * Shows the remaining seconds on the button. At 0 the label is replaced by the retrieve text
     * and the button is enabled again.
     */
    @Override
    public void oldCountDown(Integer leftMills) {
        mOldCaptchaBtn.setText(String.format(Locale.getDefault(), "%ds后重试", leftMills));
        if (leftMills == 0) {
            mOldCaptchaBtn.setText(R.string.biz_retrieve_code);
            mOldCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void newSmsAlreadySend() {
        mNewCaptchaBtn.setText(R.string.biz_retrieve_code_send);
        mNewCaptchaBtn.setEnabled(false);
    }

    /**
     * Same countdown handling as oldCountDown, applied to the new-number button. At 0 the restored
     * label also satisfies the new captcha enable rule again.
     */
    @Override
    public void newCountDown(Integer leftMills) {
        mNewCaptchaBtn.setText(String.format(Locale.getDefault(), "%ds后重试", leftMills));
        if (leftMills == 0) {
            mNewCaptchaBtn.setText(R.string.biz_retrieve_code);
            mNewCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * The left button is a no-op; only the right button dismisses the dialog and closes the
     * screen.
     */
    public void showSuccessDialog() {
        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder();
        builder.setContent("注册正常")
                .setRightBtnText("我知道了")
                .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClick(View view, DialogFragment dialog) {
                        return;
                    }

                    @Override
                    public void onRightBtnClick(View view, DialogFragment dialog) {
                        dialog.dismiss();
                        finish();
                    }
                }).build().show(getSupportFragmentManager(), "showSuccessDialog");
    }

    /**
     * Gives the presenter an empty stream when no resume dialog exists yet, so subscribing before
     * showBindDialogFragment completes at once.
     */
    @Override
    public Observable<Void> publishBindObservable() {
        return mBindResumeDialog == null ? Observable.<Void>empty() : mBindResumeDialog.publishObservable();
    }

    @Override
    public void showBindDialogFragment(String message) {
        // A new dialog replaces the field on each call, so publishBindObservable reflects the most
        // recent one. The message reaches it through the "content" argument.
        mBindResumeDialog = new BindResumeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", message);
        mBindResumeDialog.setArguments(bundle);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .add(mBindResumeDialog, "resumeDialog").commitAllowingStateLoss();
    }

    @Override
    public void verifyOldSmsSuccess() {
        ToastUtil.show(this, getString(R.string.biz_mobile_verify_success));
        // Stops the shared countdown before advancing, so old-number ticks do not keep arriving
        // once the new-number page shows.
        CountDownHandler.getInstance().stop();
        showNextPager();
    }

    @Override
    public void verifyNewSmsSuccess(String phoneNumber) {
        // 绑定手机号成功
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        // With a registered callback the host app handles the outcome and the screen is left open.
        // Without one, a toast is shown and the activity finishes.
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindPhoneSuccess(this, AccountGlobal.INSTANCE.getBindPhoneData(), phoneNumber);
        } else {
            ToastUtil.show(this, getString(R.string.bind_success));
            finish();
        }
    }

    @Override
    public void verifyNewSmsFailure(Throwable throwable) {
        // 绑定失败
        EPassportSDK.IBindPhoneCallback bindPhoneCallback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        // Without a registered callback, this method shows nothing itself.
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindPhoneFailure(this, throwable);
        }
    }
}

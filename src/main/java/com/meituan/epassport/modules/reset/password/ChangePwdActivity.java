/*
 * Screen for changing the account password: the user types the current and new password, and the
 * complete button hands both to ChangePwdPresenter.changePassword, which reports back through
 * changeSuccess or changeFailed. onCreate reads the weak-password flag, builds the presenter, then
 * runs findViews and handleInteraction in that order, because each step uses what the one before
 * it set. Both fields start with their text shown, and the eye toggles switch them between visible
 * and masked input. The complete button is enabled only while both fields are non-empty. When the
 * screen was opened from the weak-password flow, the back action logs the user out and a
 * successful change sets RESULT_OK.
 */
package com.meituan.epassport.modules.reset.password;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.extra.EditTextFilter;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;

public class ChangePwdActivity extends BaseActivity implements ChangePwdContract.View {

    private ImageView mOriginClear;
    private ImageView mNewClear;
    private EditText mOriginPwd;
    private EditText mNewPwd;
    private ToggleButton mOriginEye;
    private ToggleButton mNewEye;
    private Button mCompleteButton;

    private ChangePwdPresenter mPresenter;
    /**
     * Read from the "from_weak_pw" intent extra and false when the extra is absent; it decides
     * whether the hint shows, what the back action does and whether success sets a result.
     */
    private boolean isFromWeakPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_activity_change_pwd, true);
        setToolbarTitle(R.string.change_pwd);
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());

        // Must be read before findViews, which branches on it.
        isFromWeakPassword = getIntent().getBooleanExtra("from_weak_pw", false);
        // Created before handleInteraction, because the complete-button handler calls mPresenter.
        mPresenter = createPresenter();

        findViews();
        handleInteraction();
    }

    /**
     * Builds the presenter with the shared scheduler provider and runs injection on it before
     * returning it, so it is ready when the button handler first uses it.
     */
    protected ChangePwdPresenter createPresenter() {
        ChangePwdPresenter presenter = new ChangePwdPresenter(
                this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(presenter);
        return presenter;
    }

    private void findViews() {
        mOriginPwd = findViewById(R.id.origin_pwd);
        mNewPwd = findViewById(R.id.new_pwd);
        mOriginEye = findViewById(R.id.origin_pwd_eye);
        mNewEye = findViewById(R.id.new_pwd_eye);
        mOriginClear = findViewById(R.id.origin_pwd_clear);
        mNewClear = findViewById(R.id.new_pwd_clear);
        mCompleteButton = findViewById(R.id.complete_button);
        mCompleteButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        // Both eyes start checked to match the visible-password input type set just below; the
        // click handlers treat checked as visible, so the two must agree.
        mOriginEye.setChecked(true);
        mNewEye.setChecked(true);
        mOriginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        if (isFromWeakPassword) {
            findViewById(R.id.weak_pw_hint).setVisibility(View.VISIBLE);
            // Only in the weak-password flow does the toolbar's left button log the user out
            // instead of simply going back.
            setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EPassportSDK.getInstance().logout(ChangePwdActivity.this, new EPassportSDK.ILogoutCallback() {
                        @Override
                        public void onLogoutSuccess() {
                            ToastUtil.show(ChangePwdActivity.this, "该账号已强制登出");
                        }

                        @Override
                        public void onLogoutFailure(String msg) {
                        }
                    });
                    // finish runs right after the logout request is issued, not inside the
                    // callback, so the screen closes whatever the logout outcome; a failure is
                    // ignored.
                    finish();
                }
            });
        }

        // For a non-zero part type, EditTextFilter is applied to the new-password field only, with
        // 16 as its argument.
        if (AccountGlobal.INSTANCE.getAccountParams().getPartType() != 0) {
            EditTextFilter.setFilter(mNewPwd, 16);
        }
    }

    private void handleInteraction() {
        // Each of these streams is subscribed more than once below; RxBinding's textChanges first
        // emits the field's current text to each subscriber, so the enable check gets a value at
        // once.
        final Observable<CharSequence> originPwdTextChangeOb = RxTextView.textChanges(mOriginPwd);
        final Observable<CharSequence> newPwdTextChangeOb = RxTextView.textChanges(mNewPwd);
        final Observable<Boolean> originPwdFocusOb = RxView.focusChanges(mOriginPwd);
        final Observable<Boolean> newPwdFocusOb = RxView.focusChanges(mNewPwd);

        // 根据内容和焦点变化控制清除按钮
        ObservableUtil.handleClearBtn(mOriginClear, originPwdTextChangeOb, originPwdFocusOb);
        ObservableUtil.handleClearBtn(mNewClear, newPwdTextChangeOb, newPwdFocusOb);

        ObservableUtil.handleClearBtnClick(mOriginClear, mOriginPwd);
        ObservableUtil.handleClearBtnClick(mNewClear, mNewPwd);

        // ToggleButton flips its checked state before click listeners run, so the mapped value is
        // the new state: true shows the text, false masks it.
        RxView.clicks(mOriginEye)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return mOriginEye.isChecked();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            mOriginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mOriginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of any existing text; an empty field needs no selection.
                        Editable editable = mOriginPwd.getText();
                        if (!TextUtils.isEmpty(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                });

        // Same handling as the original-password eye, applied to the new-password field.
        RxView.clicks(mNewEye)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return mNewEye.isChecked();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        Editable editable = mNewPwd.getText();
                        if (!TextUtils.isEmpty(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                });

        // One boolean stream per field, true while that field is non-empty.
        List<Observable<Boolean>> cptEnableList = new ArrayList<>();
        cptEnableList.add(originPwdTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));
        cptEnableList.add(newPwdTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));

        // The button is enabled only if every field reports true; for example, original "abc" and
        // new "" give [true, false], so the loop stops at false and the button is disabled.
        Observable.combineLatest(cptEnableList, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                boolean tag = true;
                for (Object item : args) {
                    if (!(boolean) item) {
                        tag = false;
                        break;
                    }
                }
                return tag;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCompleteButton.setEnabled(aBoolean);
            }
        });

        // Sends the raw text of both fields; the only check before this is the enable rule above.
        RxView.clicks(mCompleteButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.changePassword(
                                mOriginPwd.getText().toString(),
                                mNewPwd.getText().toString());
                    }
                });
    }

    /**
     * Shows a toast, and only in the weak-password flow sets RESULT_OK with an empty intent before
     * finish so the caller receives it; otherwise the default canceled result stands.
     */
    @Override
    public void changeSuccess() {
        ToastUtil.show(ChangePwdActivity.this, getString(R.string.password_changed));
        if(isFromWeakPassword) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * Keeps the screen open so the user can retry; the toast text comes from response.getErrorMsg,
     * which is given the generic failure string.
     */
    @Override
    public void changeFailed(BizApiResponse<IntResult> response) {
        ToastUtil.show(ChangePwdActivity.this, response.getErrorMsg(
                getString(R.string.change_password_failed)));
    }
}

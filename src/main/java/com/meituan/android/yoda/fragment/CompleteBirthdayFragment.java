/*
 * Asks the user for a birthday and sends it for verification under the key "birthday".
 * onViewCreated binds the input, a clear button and the verify button, then calls info(). When
 * info() succeeds, the input is focused and the keyboard shown 300 ms later. A text watcher shows
 * the clear button and enables verify only for exactly eight characters. verify() marks the
 * fragment busy, locks the input and forwards each result to mFragmentSwitchListener. The
 * isVerifyRunning flag, set by enableVerifyBtnDue2Network, stops the watcher from re-enabling the
 * button while a request is running.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

public class CompleteBirthdayFragment extends BaseFragment {
    BaseEditText mBirthdayEditText;
    private View mClearInputView;
    private BaseButton mVerifyBtn;
    private boolean isVerifyRunning = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completebirthday, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBirthdayEditText = (BaseEditText) view.findViewById(R.id.yoda_completebirthday_editText);
        viewBindData(mBirthdayEditText, "b_e6zw369p");

        mClearInputView = view.findViewById(R.id.yoda_completebirthday_clear_phone);
        // Each edit, including the setText("") calls elsewhere in this class, runs
        // invalidVerifyBtnDue2Input, so clearing the field also hides the clear button and
        // disables verify.
        mBirthdayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidVerifyBtnDue2Input();
            }
        });

        mClearInputView.setOnClickListener(v -> mBirthdayEditText.setText(""));

        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_completebirthday_verify_next);
        mVerifyBtn.setOnClickListener(v -> verify());
        viewBindData(mVerifyBtn, "b_2zo66yoa");

        // When the user picks another verification type, focus is taken off the birthday input.
        processChooseOtherTypeView(view, R.id.yoda_completebirthday_choose_other_type, "b_eidl1in8", () -> {
            if (mBirthdayEditText != null) {
                mBirthdayEditText.clearFocus();
            }
        });
        info();
    }

    private void info() {
        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                // Focus and keyboard wait 300 ms after a successful info request; on error,
                // processError gets false as its last argument, unlike the verify path, which
                // passes true.
                postDelayed(() -> {
                    mBirthdayEditText.requestFocus();
                    ViewUtil.showKeyboard(mBirthdayEditText);
                }, 300);
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                processError(requestCode, error, false);
            }
        });
    }

    private void verify() {
        busy();
        enableVerifyBtnDue2Network(false);
        HashMap<String, String> infoMap = new HashMap<>();
        // The raw input is sent untrimmed; only its length was checked before the button could be
        // enabled.
        infoMap.put("birthday", mBirthdayEditText.getText().toString());
        verify(infoMap, new IFragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int index, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, index, args);
                }
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, args);
                }
                enableVerifyBtnDue2Network(true);
            }

            // Unlike the other callbacks, success does not re-enable the button or the input.
            @Override
            public void onYodaResponse(String requestCode, String data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, data);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                idle();
                // Only when processError returns false is the form unlocked and cleared; otherwise
                // the button and input stay disabled. Enabling first matters: isVerifyRunning
                // becomes false, so the setText("") that follows lets the watcher disable verify
                // again for the now-empty field.
                if (!processError(requestCode, error, true)) {
                    enableVerifyBtnDue2Network(true);
                    mBirthdayEditText.setText("");
                }
            }
        });
    }


    /**
     * Example: "19900101" has 8 characters, so verify is enabled; "1990011" has 7, so it is
     * disabled. Only the length is checked here. Nothing changes while isVerifyRunning is true.
     */
    private void invalidVerifyBtnDue2Input() {
        if (!isVerifyRunning) {
            if (mBirthdayEditText.getText().length() > 0) {
                mClearInputView.setVisibility(View.VISIBLE);
            } else {
                mClearInputView.setVisibility(View.GONE);
            }
            if (mBirthdayEditText.getText().length() == 8) {
                invalidVerifyButtonStatus(mVerifyBtn, true);
            } else {
                invalidVerifyButtonStatus(mVerifyBtn, false);
            }
        }
    }

    /**
     * Passing false locks the input and sets isVerifyRunning, so text changes cannot re-enable the
     * button mid-request; passing true enables the button whatever the current input length is.
     */
    private void enableVerifyBtnDue2Network(boolean enable) {
        isVerifyRunning = !enable;
        invalidVerifyButtonStatus(mVerifyBtn, enable);
        mBirthdayEditText.setEnabled(enable);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Clearing on show starts each visit with an empty field, and through the text watcher it
        // also hides the clear button and disables verify when no request is running.
        if (visible) {
            mBirthdayEditText.setText("");
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 89;
    }


    @Override
    String getCid() {
        return "c_9wa9xv1c";
    }

    @Override
    void recycle() {
    }
}

/*
 * Shows a password step that takes a six-character masked entry and submits it as "payhash"
 * through the base class's verify call. The factory stores the request code in the arguments and
 * keeps the switch listener and status watcher only in fields. The view setup ties the next
 * button's enabled state to whether the input is complete. Each verify result first returns the
 * fragment to idle, then forwards to the stored listener and sets the button state for that
 * outcome.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;

public final class PwdFragment extends BaseFragment {

    /**
     * Passed to the input view as its middle text length, so the entry has six characters.
     */
    private static final int PWD_LENGTH = 6;

    private BaseButton mNextBtn;
    private TextInputView mTextInputView;

    /**
     * The request code travels in the arguments Bundle under "request_code", which onCreate reads
     * back; the listener and watcher are set straight on the new instance's fields.
     */
    public static PwdFragment instance(String requestCode, IFragmentSwitchListener listener,
                                       IEventParamCallback<Integer> watcher) {
        PwdFragment fragment = new PwdFragment();
        fragment.mFragmentSwitchListener = listener;
        fragment.mStatusWatcher = watcher;
        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mRequestCode = args.getString("request_code");
        // Only a top-level fragment is retained, because the support library rejects retaining a
        // fragment nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNextBtn = view.findViewById(R.id.yoda_pwd_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        // Clicks go to the private no-argument verify(), which builds the request body.
        mNextBtn.setOnClickListener(v -> verify());

        mTextInputView = view.findViewById(R.id.yoda_pwd_textInputView);
        viewBindData(mTextInputView, "b_ydwuc8q0");
        mTextInputView.midTextLength(PWD_LENGTH)
                .pwdStyle()
                .reLayout()
                .autoShowIMEWhenFocused()
                .autoHideIMEWhenCompleted(true)
                .setInputCompleteListener(completed -> {
                    // The button is enabled only while the input reports complete, and focus then
                    // moves to it.
                    invalidVerifyButtonStatus(mNextBtn, completed);
                    if (completed) {
                        mNextBtn.requestFocus();
                    }
                })
                .setContentInputListener(str -> Recorder.bindViewInput(mTextInputView, str));

        processChooseOtherTypeView(view, R.id.yoda_pwd_choose_other_type, "b_eidl1in8", null);

        // 延迟200ms后让输入框获取焦点
        postDelayed(() -> mTextInputView.requestFocus(), 200);
    }

    /**
     * Marks the fragment busy and disables the button before sending, so the same entry cannot be
     * submitted twice while the request is pending.
     */
    private void verify() {
        busy();
        invalidVerifyButtonStatus(mNextBtn, false);

        HashMap<String, String> body = new HashMap<>();
        body.put("payhash", mTextInputView.getFullStr());
        verify(body, new IFragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int type, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, type, args);
                }
                // After a switch the entry is still complete, so the button is enabled again.
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, args);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String yodaResponse) {
                // On a final response the button is left disabled.
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, yodaResponse);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                // A cancel is not forwarded to the outer listener; it only restores the button so
                // the user can retry.
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // When processError returns false, the entry is wiped and focus goes back to the
                // input so a new password can be typed.
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, false);
                    clearInput();
                    mTextInputView.requestFocus();
                }
            }
        });
    }

    /**
     * Clears the text and disables the button together, keeping the button in step with an empty
     * entry.
     */
    private void clearInput() {
        mTextInputView.clearInput();
        invalidVerifyButtonStatus(mNextBtn, false);
    }

    @Override
    protected void onVisibleChanged(boolean currentVisible) {
        // 每次fragment显示时清空INPUT面板
        if (currentVisible) {
            // Only the text is cleared here; the button state is left unchanged.
            mTextInputView.clearInput();
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 18;
    }

    @Override
    String getCid() {
        return "c_gw10k5yb";
    }

    @Override
    void recycle() {
        // Null checks cover recycle running before onViewCreated has assigned the views.
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }
        if (mTextInputView != null) {
            mTextInputView.recycle();
        }
    }
}

/*
 * A verification step that has a code read to the user by phone call: the user types a mobile
 * number or is given one by the server, confirms in a dialog that they can take a call, requests
 * the call, and then submits the code they hear. Setup is posted from onViewCreated, which builds
 * the views and then reads the arguments. After that, two text watchers keep the send and verify
 * buttons enabled or disabled. Sending runs through showConfirmDialog, sendVoiceCode and then
 * startCountDown, with a possible detour through startExtraConfirm. Verifying forwards each
 * outcome to mFragmentSwitchListener. Two fields hold shared state: mServerPhoneStr decides
 * whether the number is typed and sent, and mCountDownTimer keeps the send button disabled while a
 * countdown runs.
 */
package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CompatPageDataCallback;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaCountDownTimer;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseView;

import java.util.HashMap;

public class VoiceFragment extends BaseFragment {

    private View mTipAfterCodeSendView;
    private BaseView mClearPhoneView;
    /**
     * Left at package visibility, unlike the other views, so other code in this package can reach
     * the code field.
     */
    BaseEditText mConfirmCodeEditText;
    private BaseEditText mPhoneEditText;
    private BaseButton mSendConfirmBtn;
    private BaseButton mVerifyBtn;
    private BaseView mClearConfirmCodeView;
    private YodaCountDownTimer mCountDownTimer;
    private AlertDialog mConfirmSendDialog;
    /**
     * The number supplied by the server, if any. When it is non-empty, the phone watcher skips its
     * button logic, sendVoiceCode omits "mobile" from the request body, and invalidateVerifyBtn
     * treats the phone as already valid.
     */
    private String mServerPhoneStr;

    /**
     * Only the request code goes into the arguments bundle. The two callbacks are written straight
     * into fields, so they survive only as long as this instance does.
     */
    public static Fragment instance(String requestCode, IFragmentSwitchListener fragmentSwitchListener, IEventParamCallback<Integer> eventParamCallback) {
        Fragment fragment = new VoiceFragment();
        Bundle bundle = new Bundle();
        ((VoiceFragment)fragment).mFragmentSwitchListener = fragmentSwitchListener;
        ((VoiceFragment)fragment).mStatusWatcher = eventParamCallback;

        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment with no parent is retained across activity recreation, which keeps the
        // callback fields set in instance alive.
        if (null == getParentFragment()) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }

    @Override
    public void onDestroyView() {
        // The confirm dialog belongs to the current activity, so it is dropped with the view and
        // built again for the next one.
        if (null != mConfirmSendDialog) {
            mConfirmSendDialog.dismiss();
            mConfirmSendDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both setup steps are deferred through post and run in this order, because parseArguments
        // writes into mPhoneEditText. Until the runnable runs, every view field is still null,
        // which is why the callback below checks for null.
        this.post(new Runnable() {
            @Override
            public void run() {
                initOnViewCreated(view);
                parseArguments();
            }
        });

        // 点击其他验证方式入口
        processChooseOtherTypeView(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", new IEventCallback() {
            @Override
            public void onEvent() {
                if (mPhoneEditText != null) {
                    mPhoneEditText.clearFocus();
                }
                if (mConfirmCodeEditText != null) {
                    mConfirmCodeEditText.clearFocus();
                }
            }
        });
    }

    private void initOnViewCreated(View view) {
        // 已发送的提示
        mTipAfterCodeSendView = view.findViewById(R.id.yoda_sms_voice_tip_after_send);
        // 清除手机号按钮
        mClearPhoneView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        // The clear buttons are bound with an empty string where the other views get a tracking
        // id.
        viewBindData(mClearPhoneView, "");

        // 手机号
        mPhoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        // Caps the number at 11 characters, so validation only ever sees inputs up to that length.
        mPhoneEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        viewBindData(mPhoneEditText, "b_20j2aot6");
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mServerPhoneStr为空，说明服务端没有下发手机号
                if (TextUtils.isEmpty(mServerPhoneStr)) {
                    // 清除手机号按钮的显示逻辑，已发送验证码不影响
                    if (mPhoneEditText.getText().length() > 0) {
                        if (mClearPhoneView.getVisibility() == View.GONE) {
                            mClearPhoneView.setVisibility(View.VISIBLE);
                        }
                        // 手机号可用的情况下，是否发送过验证码均不影响
                        if (Utils.isPhoneNumValid("86", mPhoneEditText.getText().toString())) {
                            // 如果没有发送过验证码，按钮可用
                            // 如果发送过验证码，且倒数计时器没有在运行，按钮可用
                            if (null == mCountDownTimer || !mCountDownTimer.isRunning()) {
                                invalidateSendConfirmCodeBtn(true);
                            }
                        } else if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    } else {
                        mClearPhoneView.setVisibility(View.GONE);
                        if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    }
                }
                invalidateVerifyBtn();
            }
        });
        // 发送验证码按钮
        mSendConfirmBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        mSendConfirmBtn.setText("获取语音验证码");
        viewBindData(mSendConfirmBtn, "b_06ucgp03");
        // 语音验证码
        mConfirmCodeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        viewBindData(mConfirmCodeEditText, "b_7o8pvkaz");
        mConfirmCodeEditText.setCursorVisible(true);
        mConfirmCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear-code button only while the code field has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    mClearConfirmCodeView.setVisibility(View.VISIBLE);
                } else {
                    mClearConfirmCodeView.setVisibility(View.GONE);
                }
                invalidateVerifyBtn();
            }
        });
        // 清除验证码按钮
        mClearConfirmCodeView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        viewBindData(mClearConfirmCodeView, "");
        // 验证按钮
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        viewBindData(mVerifyBtn, "b_2zo66yoa");


        // The shared listener is a field initialised when the fragment is constructed, so it
        // already exists by the time this posted setup runs.
        mClearPhoneView.setOnClickListener(mOnClickListener);
        mSendConfirmBtn.setOnClickListener(mOnClickListener);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        mClearConfirmCodeView.setOnClickListener(mOnClickListener);
    }

    /**
     * Dispatches on the clicked view's id for all four clickable views. The send button does not
     * send directly; it first asks for confirmation through the dialog.
     */
    private View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();
        if (id == R.id.yoda_sms_voice_clear_phone) {
            mPhoneEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_send_code) {
            showConfirmDialog();
        } else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
            mConfirmCodeEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_verify) {
            ViewUtil.hideKeyboard(mVerifyBtn);
            verify();
        }
    };

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    int getType() {
        return 40;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Each time the fragment becomes visible, the code field is cleared. The phone field is
        // cleared only when it is editable, so a disabled field keeps its text.
        if (visible) {
            if (mPhoneEditText.isEnabled()) {
                mPhoneEditText.setText("");
            }
            mConfirmCodeEditText.setText("");
        }
    }

    private void parseArguments() {
        // Runs inside the posted setup, after initOnViewCreated, so the view fields are already
        // assigned.
        mRequestCode = getArguments().getString("request_code");
        if (mCallPackage != null && mCallPackage.yodaResult != null) {
            // 用于获取服务端下发的默认手机号
            Object serverPhoneObj = mCallPackage.yodaResult.data.get("mobile");
            if (null != serverPhoneObj) {
                // Any non-null value is turned into text with toString, so it need not be a
                // String.
                mServerPhoneStr = serverPhoneObj.toString();
            }

            // 如果服务端下发了手机号，直接填入
            if (!TextUtils.isEmpty(mServerPhoneStr)) {
                // mServerPhoneStr is set before this setText, so the phone watcher that fires here
                // skips its button logic and only refreshes the verify button. Sending is then
                // enabled explicitly.
                mPhoneEditText.setText(mServerPhoneStr);
                invalidateSendConfirmCodeBtn(true);
            } else {
                // With no server number, both buttons start disabled, and the field is made
                // editable for typing.
                invalidateVerifyBtn();
                invalidateSendConfirmCodeBtn(false);
                mPhoneEditText.setEnabled(true);
                // 延迟300ms后获取焦点并弹出键盘
                mPhoneEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPhoneEditText.requestFocus();
                        ViewUtil.showKeyboard(mPhoneEditText);
                    }
                }, 300);
            }
        }
    }

    /**
     * 启动倒数计时器
     */
    final void startCountDown() {
        // Disables sending before starting a new countdown. Any earlier timer is cancelled first,
        // so only one timer ever writes to the button text.
        invalidateSendConfirmCodeBtn(false);
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }

        // A 60000 ms span with 1000 ms steps gives about 60 ticks. Each tick writes the supplied
        // text into the send button, and the finish callback runs resetCountDown, which restores
        // the label and re-enables sending.
        mCountDownTimer = YodaCountDownTimer.create(
                60000L,
                1000L,
                content -> mSendConfirmBtn.setText(content),
                () -> resetCountDown());
        mCountDownTimer.start();
    }

    @Override
    String getCid() {
        return "c_c177hug3";
    }

    /**
     * 发送语音验证码
     */
    private void sendVoiceCode() {
        // busy and idle bracket the request. Sending is disabled for the whole time it is in
        // flight, so the button cannot start a second request.
        if (!isActivityFinishing()) {
            busy();
            // 禁用发送按钮
            invalidateSendConfirmCodeBtn(false);

            HashMap<String, String> body = new HashMap<>();
            // A number supplied by the server is not sent back; only a typed number goes in the
            // "mobile" field.
            if (TextUtils.isEmpty(mServerPhoneStr)) {
                body.put("mobile", mPhoneEditText.getText().toString());
            }
            info(body,
                    new IRequestListener<YodaResult>() {
                        @Override
                        public void onSuccess(String requestCode, @NonNull YodaResult result) {
                            idle();
                            // On success, a snackbar is shown, the 60-second countdown starts, the
                            // code field gets focus, and the sent-tip appears. The keyboard
                            // follows 200 ms later.
                            if (!isActivityFinishing()) {
                                // 提示验证码已发送
                                Utils.showSnackbar(getActivity(),
                                        R.string.yoda_sms_send_confirm_complete_tip);
                                startCountDown();
                                mConfirmCodeEditText.requestFocus();
                                displayTip();
                                postDelayed(() -> ViewUtil.showKeyboard(mConfirmCodeEditText), 200);
                            } else {
                                Utils.showSnackbar(getActivity(), Utils.getContextError().message);
                            }
                        }

                        @Override
                        public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                            idle();
                            // processError returning true means it has dealt with the error.
                            // Otherwise, a requestCode on the error sends the user to a further
                            // confirmation step, and any other error just re-enables sending so
                            // the user can retry.
                            if (!processError(requestCode, error, true)) {
                                if (isActivityFinishing()) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(error.requestCode)) {
                                    // 回调用户本人确认
                                    startExtraConfirm(error.requestCode);
                                } else {
                                    // 启用发送按钮
                                    invalidateSendConfirmCodeBtn(true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 进行用户本人确认
     *
     * @param requestCode 用户本人确认状态码
     */
    final void startExtraConfirm(String requestCode) {
        // Hands the given request code to CompatPageDataCallback, which drives a separate
        // confirmation flow. Every branch of the listener calls Global.remove with the action or
        // request code it was given.
        if (!isActivityFinishing()) {
            CompatPageDataCallback compatPageDataCallback =
                    new CompatPageDataCallback(getActivity(), new YodaResponseListener() {
                        @Override
                        public void onYodaResponse(String action, String backMsg) {
                            idle();
                            if (!isActivityFinishing()) {
                                // A successful confirmation goes straight back into sendVoiceCode.
                                // If that request again returns an error with a requestCode, the
                                // cycle repeats.
                                sendVoiceCode();
                            }
                            Global.remove(action);
                        }

                        @Override
                        public void onCancel(String action) {
                            idle();
                            if (!isActivityFinishing()) {
                                // If the user cancels, sending is only re-enabled, and the user
                                // has to press send again.
                                invalidateSendConfirmCodeBtn(true);
                            }
                            Global.remove(action);
                        }

                        @Override
                        public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error e) {
                            // Unlike the other two branches, idle runs here only while the
                            // activity is alive.
                            if (!isActivityFinishing()) {
                                idle();
                                if (!processError(requestCode, e, true)) {
                                    invalidateSendConfirmCodeBtn(true);
                                }
                            }
                            Global.remove(requestCode);
                        }
                    });
            compatPageDataCallback.createCall(requestCode);
        }
    }

    /**
     * 校验语音验证码
     */
    private void verify() {
        if (!isActivityFinishing()) {
            busy();
            // 禁用验证按钮
            invalidVerifyButtonStatus(mVerifyBtn, false);

            HashMap<String, String> body = new HashMap<>();
            body.put("voicecode", mConfirmCodeEditText.getText().toString());
            verify(body,
                    new IFragmentSwitchListener() {
                        @Override
                        public void onListSwitch(String requestCode, int nextType, Bundle data) {
                            idle();
                            if (null != mFragmentSwitchListener) {
                                mFragmentSwitchListener.onListSwitch(requestCode, nextType, data);
                            }
                            // 启用验证按钮
                            invalidVerifyButtonStatus(mVerifyBtn, true);
                        }

                        @Override
                        public void onYodaResponse(String requestCode, String result) {
                            idle();
                            if (null != mFragmentSwitchListener) {
                                mFragmentSwitchListener.onYodaResponse(requestCode, result);
                            }
                        }

                        @Override
                        public void onFragmentSwitch(String requestCode, int nextType, Bundle data) {
                            idle();
                            if (null != mFragmentSwitchListener) {
                                mFragmentSwitchListener.onFragmentSwitch(requestCode, nextType, data);
                            }
                            // 启用验证按钮
                            invalidVerifyButtonStatus(mVerifyBtn, true);
                        }

                        @Override
                        public void onCancel(String requestCode) {
                            idle();
                            // 启用验证按钮
                            invalidVerifyButtonStatus(mVerifyBtn, true);
                        }

                        @Override
                        public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error e) {
                            idle();
                            // When processError did not handle the error, the button is re-enabled
                            // and the code field is cleared. Clearing fires the code watcher,
                            // which sees empty text and disables the button again. The net result
                            // is a disabled button until the user types a new code.
                            if (!processError(requestCode, e, true)) {
                                // 启用验证按钮
                                invalidVerifyButtonStatus(mVerifyBtn, true);
                                mConfirmCodeEditText.setText("");
                            }
                        }
                    });
        }
    }

    /**
     * 倒计时结束时，重置状态
     */
    final void resetCountDown() {
        // Runs when the timer finishes, after a cancel is harmless. The label is restored only
        // while the activity is alive, but sending is re-enabled either way, whatever the number's
        // validity. Nulling the timer lets the phone watcher treat it as not running.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            mSendConfirmBtn.setText("获取语音验证码");
        }
        invalidateSendConfirmCodeBtn(true);
        mCountDownTimer = null;
    }

    /**
     * 更新发送验证码按钮（无效/可用）状态
     *
     * @param enable true表示可用，false表示无效
     */
    final void invalidateSendConfirmCodeBtn(boolean enable) {
        // Sets the enabled flag and a matching fixed text colour together, so the look always
        // follows the state.
        if (enable) {
            mSendConfirmBtn.setEnabled(true);
            mSendConfirmBtn.setTextColor(Color.parseColor("#666666"));
        } else {
            mSendConfirmBtn.setEnabled(false);
            mSendConfirmBtn.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    /**
     * 根据情况更新验证按钮状态
     */
    private void invalidateVerifyBtn() {
        // The phone counts as valid when the server supplied it or when the typed text passes the
        // check with "86". The button is enabled only if that holds and the code field is also
        // non-empty. For example, a valid typed number with an empty code leaves it disabled.
        if (!TextUtils.isEmpty(mServerPhoneStr)
                || Utils.isPhoneNumValid("86", mPhoneEditText.getText().toString())) {
            if (!TextUtils.isEmpty(mConfirmCodeEditText.getText())) {
                invalidVerifyButtonStatus(mVerifyBtn, true);
            } else {
                invalidVerifyButtonStatus(mVerifyBtn, false);
            }
        } else {
            invalidVerifyButtonStatus(mVerifyBtn, false);
        }
    }

    /**
     * 语音验证码提示框
     */
    private void showConfirmDialog() {
        if (!isActivityFinishing()) {
            // The dialog is built once and reused on later clicks. onDestroyView discards it, so
            // the next view builds a fresh one with the new activity as context.
            if (null == mConfirmSendDialog) {
                Context context = getActivity();
                int padding20 = (int) Utils.dp2px(20);
                LinearLayout parent = new LinearLayout(context);
                parent.setOrientation(LinearLayout.VERTICAL);

                TextView titleTextView = new TextView(context);
                titleTextView.setText("您现在方便接听电话吗?");
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleTextView.setTextColor(Color.BLACK);
                titleTextView.setPadding(padding20, padding20, padding20, padding20);
                parent.addView(titleTextView);

                // Half of padding20, used as vertical padding and bottom margin; for example, 60
                // px becomes 30 px.
                int padding10 = padding20 >> 1;
                LinearLayout btnParent = new LinearLayout(context);
                btnParent.setOrientation(LinearLayout.HORIZONTAL);

                TextView negativeBtn = (TextView) LayoutInflater.from(context).inflate(R.layout.yoda_button_effective_other_confirm, null);
                negativeBtn.setTextColor(UIConfigEntrance.get().getTextColor());
                negativeBtn.setPadding(padding20, padding10, padding20, padding10);
                negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                negativeBtn.setText("不方便");
                // "Not convenient" only closes the dialog, and nothing is sent.
                negativeBtn.setOnClickListener(view -> mConfirmSendDialog.dismiss());
                btnParent.addView(negativeBtn);

                TextView positiveBtn = (TextView) LayoutInflater.from(context).inflate(R.layout.yoda_button_effective_other_confirm, null);
                positiveBtn.setTextColor(UIConfigEntrance.get().getTextColor());
                positiveBtn.setPadding(padding20, padding10, padding20, padding10);
                positiveBtn.setText("方便");
                positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // "Convenient" closes the dialog first and then starts the request.
                positiveBtn.setOnClickListener(view -> {
                    mConfirmSendDialog.dismiss();
                    sendVoiceCode();
                });
                btnParent.addView(positiveBtn);

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The button row is pushed to the right edge of the vertical layout.
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.bottomMargin = padding10;
                parent.addView(btnParent, layoutParams);
                mConfirmSendDialog = new AlertDialog.Builder(context).setView(parent).create();
                // A touch outside the dialog does not close it, so it ends only through one of its
                // two buttons.
                mConfirmSendDialog.setCanceledOnTouchOutside(false);
            }
            mConfirmSendDialog.show();
        }
    }

    /**
     * 显示提示
     */
    final void displayTip() {
        // Called after a successful send. Nothing in this class hides the tip again.
        mTipAfterCodeSendView.setVisibility(View.VISIBLE);
    }

    /**
     * 回收倒计时
     */
    @Override
    void recycle() {
        // Only a running timer is cancelled and dropped. A finished timer has already been nulled
        // by resetCountDown.
        if (mCountDownTimer != null && mCountDownTimer.isRunning()) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}

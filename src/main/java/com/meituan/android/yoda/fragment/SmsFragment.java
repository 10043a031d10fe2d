/*
 * Runs a phone-code verification screen: the user gets or types a phone number and country code,
 * asks for a code, types it and submits. parseArguments reads server data from mCallPackage to
 * prefill the number, country, hint text and auto-send flag. info() asks for a code and starts a
 * 60-second countdown on success, or runs an extra confirmation when the error carries a request
 * code. verify() submits the code and passes each outcome on to mFragmentSwitchListener. Text
 * watchers and the invalidate helpers enable the send and verify buttons only when the input
 * allows it, and mServerPhoneStr decides whether the typed number is checked at all.
 */
package com.meituan.android.yoda.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CompatPageDataCallback;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaCountDownTimer;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.tool.AdapterDialogBuilder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IActivityMessenger so the activity can hand a chosen country back through
 * setCountryCode while this fragment is registered by addSelfAsMessenger.
 */
public class SmsFragment extends BaseFragment implements IActivityMessenger {

    private YodaCountDownTimer mCountDownTimer;
    private BaseTextView mChooseCountryCodeTextView;
    private TextView mCountryCodeTextView;
    private BaseView mClearPhoneView, mClearConfirmCodeView;
    private BaseEditText mPhoneEditText;
    BaseEditText mConfirmCodeEditText;
    private BaseButton mSendConfirmBtn, mVerifyBtn;
    private BaseTextView mCannotGetCodeView;
    private AlertDialog mAlertDialog;
    /**
     * A non-empty mServerPhoneStr means the number came from the server: the phone watcher and
     * invalidateVerifyBtn then skip the validity check, and info() sends an empty mobile value.
     */
    private String mServerPhoneStr, mCannotGetCodeStr;
    /**
     * Set at the start of info(), before the request resolves, and required by
     * showCannotGetCodeView, so the hint never appears before a send is attempted.
     */
    private boolean hasSmsSent = false;

    /**
     * The request code travels in the arguments under "request_code", which parseArguments reads
     * back; listener and watcher are set directly on the new instance's fields.
     */
    public static Fragment instance(String requestCode, IFragmentSwitchListener listener, IEventParamCallback<Integer> watcher) {
        SmsFragment instance = new SmsFragment();
        final Bundle bundle = new Bundle();
        instance.mFragmentSwitchListener = listener;
        instance.mStatusWatcher = watcher;
        bundle.putString("request_code", requestCode);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention is requested only for a top-level fragment, because the support library
        // refuses to retain fragments nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before parseArguments, which writes prefilled values into them.
        initOnViewCreated(view);
        parseArguments();
        // The callback drops focus from both inputs when the choose-other-type view is used.
        processChooseOtherTypeView(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", () -> {
            if (null != mPhoneEditText) {
                mPhoneEditText.clearFocus();
            }
            if (null != mConfirmCodeEditText) {
                mConfirmCodeEditText.clearFocus();
            }
        });
    }

    private void initOnViewCreated(final View view) {
        view.findViewById(R.id.yoda_sms_voice_choose_country_code_parent).setVisibility(View.VISIBLE);  //切换国籍
        view.findViewById(R.id.yoda_sms_voice_cuttingLine).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yoda_sms_voice_right_arrow_view).setBackground(new ArrowDrawable().reverse().strokeWidth(1.5f).color(UIConfigEntrance.get().getPrimaryColor()));

        //国籍选择
        mChooseCountryCodeTextView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_choose_country_code);
        mChooseCountryCodeTextView.setOnClickListener(mOnClickListener);
        mCountryCodeTextView = (TextView) view.findViewById(R.id.yoda_sms_voice_country_code);
        //手机号
        mClearPhoneView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        mPhoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        viewBindData(mPhoneEditText, "b_41qfrkzg");
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With a server number, the watcher only refreshes the verify button; the clear
                // button and the send button are left as they are.
                if (TextUtils.isEmpty(mServerPhoneStr)) {
                    if (mPhoneEditText.getText().length() > 0) {
                        if (mClearPhoneView.getVisibility() == View.GONE) {
                            mClearPhoneView.setVisibility(View.VISIBLE);
                        }
                        // subSequence(1, …) drops the first character of the country text, so it
                        // relies on a leading "+", e.g. "+86" becomes "86" before validation.
                        if (Utils.isPhoneNumValid(mCountryCodeTextView.getText().subSequence(1, mCountryCodeTextView.getText().length()).toString(), mPhoneEditText.getText().toString())) { //校验手机号成功
                            // A running countdown keeps the send button disabled even when the
                            // number becomes valid, so editing cannot cut the 60-second wait
                            // short.
                            if (mCountDownTimer == null || !mCountDownTimer.isRunning()) {
                                invalidateSendConfirmCodeBtn(true);
                            }
                        } else {
                            if (mSendConfirmBtn.isEnabled()) {
                                invalidateSendConfirmCodeBtn(false);
                            }
                        }
                    } else {
                        mClearPhoneView.setVisibility(View.GONE);
                        if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    }
                }
                // The verify button depends on both fields, so it is recomputed on every phone
                // change as well as every code change.
                invalidateVerifyBtn();
            }
        });

        //获取验证码
        mSendConfirmBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        mSendConfirmBtn.setText(R.string.yoda_sms_get_confirm_code);
        viewBindData(mSendConfirmBtn, "b_6c42l7x0");

        //验证码
        mConfirmCodeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        viewBindData(mConfirmCodeEditText, "b_hxmpuuck");
        mConfirmCodeEditText.setCursorVisible(true);
        mConfirmCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mClearConfirmCodeView is assigned below, which is fine because this watcher only
                // fires on later text changes; the clear button shows only while there is code
                // text.
                if (!TextUtils.isEmpty(editable.toString())) {
                    mClearConfirmCodeView.setVisibility(View.VISIBLE);
                } else {
                    mClearConfirmCodeView.setVisibility(View.GONE);
                }
                invalidateVerifyBtn();
            }
        });
        //清除验证码按钮
        mClearConfirmCodeView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);

        //完成
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        viewBindData(mVerifyBtn, "b_2zo66yoa");

        //无法获取验证码
        mCannotGetCodeView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_cannot_get_code_tip_textView);

        //设置监听器
        mClearPhoneView.setOnClickListener(mOnClickListener);
        mSendConfirmBtn.setOnClickListener(mOnClickListener);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        mClearConfirmCodeView.setOnClickListener(mOnClickListener);
        mCannotGetCodeView.setOnClickListener(mOnClickListener);
    }

    private void parseArguments() {
        mRequestCode = getArguments().getString("request_code");

        //加载页面
        if (mCallPackage != null) {
            Map<String, Object> data = mCallPackage.yodaResult.data;
            //尝试获取手机号
            Object serverPhoneObj = data.get("mobile");
            if (serverPhoneObj != null) {
                mServerPhoneStr = serverPhoneObj.toString();
            }
            //尝试获取是否自动发送验证码
            Object autoSendObj = data.get("autoSend");
            boolean autoSend = false;
            if (autoSendObj != null) {
                // parseBoolean after trimming: "true" in any letter case gives true, and any other
                // text gives false.
                autoSend = Boolean.parseBoolean(autoSendObj.toString().trim());
            }
            //尝试获取国家码
            Object countryCodeObj = data.get("mobileInterCode");
            if (countryCodeObj != null) {
                // The code is stored with a "+" prefix, which getCountryCode and the validity
                // checks strip off again.
                mCountryCodeTextView.setText("+" + countryCodeObj.toString());
            }
            //尝试获取国家名
            Object countryObj = data.get("country");
            if (null != countryObj) {
                mChooseCountryCodeTextView.setText(countryObj.toString());
            }
            //尝试获取提示文案
            Object cannotGetCodeStrObj = data.get("switchText");
            if (cannotGetCodeStrObj != null) {
                mCannotGetCodeStr = cannotGetCodeStrObj.toString();
            }

            if (!TextUtils.isEmpty(mServerPhoneStr)) {
                mPhoneEditText.setText(mServerPhoneStr);
                // A server number gets no local validation, so the send button is enabled at once
                // and the country picker is locked.
                invalidateSendConfirmCodeBtn(true);
                mChooseCountryCodeTextView.setEnabled(false);

                //提示文案只在国内手机号展示
                if (countryCodeObj != null && !"86".equals(countryCodeObj.toString())) {
                    mCannotGetCodeStr = null;
                }
            } else {
                if (countryCodeObj != null) {
                    // Applies the length cap for the server country, e.g. "86" limits input to 11
                    // characters.
                    setPhoneEditTextRule(countryCodeObj.toString());
                }
                invalidateVerifyBtn();
                invalidateSendConfirmCodeBtn(false);
                mPhoneEditText.setEnabled(true);
                //主动弹出软键盘
                mPhoneEditText.postDelayed(() -> {
                    mPhoneEditText.requestFocus();
                    ViewUtil.showKeyboard(mPhoneEditText);
                }, 300L);
            }
            //自动发送验证码
            if (autoSend) {
                //自动发送
                info();
                showCannotGetCodeView();
            } else if (!TextUtils.isEmpty(mServerPhoneStr)) {
                //有手机号才允许点击
                invalidateSendConfirmCodeBtn(true);
            }
        }
    }

    /**
     * Disables the send button before the request so it cannot be tapped again while the request
     * is in flight; success leaves it disabled because the countdown takes over.
     */
    private void info() {
        hasSmsSent = true;
        busy();
        invalidateSendConfirmCodeBtn(false);//发短信后禁用按钮
        final HashMap<String, String> body = new HashMap<>();
        // The typed number is sent only when no server number exists; otherwise mobile is an empty
        // string.
        body.put("mobile", TextUtils.isEmpty(mServerPhoneStr) ? mPhoneEditText.getText().toString() : "");
        body.put("mobileInterCode", getCountryCode());
        info(body, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                idle();
                // If the activity is still alive, a success confirms the send, starts the
                // countdown and moves focus to the code field, opening the keyboard 200 ms later;
                // if it is finishing, a context error snackbar is shown instead.
                if (!isActivityFinishing()) {
                    Utils.showSnackbar(getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                    startCountDown();
                    mConfirmCodeEditText.requestFocus();
                    postDelayed(() -> ViewUtil.showKeyboard(mConfirmCodeEditText), 200L);
                } else {
                    Utils.showSnackbar(getActivity(), Utils.getContextError().message);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // processError returning true means the error was handled there; otherwise a
                // non-empty error.requestCode starts an extra confirmation, and any other error
                // re-enables the send button.
                if (!processError(requestCode, error, true)) {
                    if (!isActivityFinishing()) {
                        if (!TextUtils.isEmpty(error.requestCode)) {
                            startExtraConfirm(error.requestCode);
                        } else {
                            invalidateSendConfirmCodeBtn(true);//发短信接口失败后恢复发短信按钮可用
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs an extra confirmation for the given request code; a response re-sends the code through
     * info(), a cancel or unhandled error re-enables the send button, and each path removes the
     * request code from Global.
     */
    final void startExtraConfirm(String requestCode) {
        if (!isActivityFinishing()) {
            //noinspection ConstantConditions
            new CompatPageDataCallback(getActivity(), new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    idle();
                    if (!isActivityFinishing()) {
                        // Re-entering info() sets hasSmsSent again and disables the send button
                        // before the new request.
                        info();
                    }
                    Global.remove(requestCode);
                }

                @Override
                public void onCancel(String requestCode) {
                    idle();
                    if (!isActivityFinishing()) {
                        invalidateSendConfirmCodeBtn(true);//发短信接口失败后恢复发短信按钮可用
                    }
                    Global.remove(requestCode);
                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    idle();
                    if (!processError(requestCode, error, true)) {
                        if (!isActivityFinishing()) {
                            invalidateSendConfirmCodeBtn(true);//发短信接口失败后恢复发短信按钮可用
                        }
                    }
                    Global.remove(requestCode);
                }
            }).createCall(requestCode);
        }
    }

    /**
     * The hint text is copied into the view only while the view is empty, and its colour is
     * applied only when the old config API is in use.
     */
    private void showCannotGetCodeView() {
        //显示无法获取验证码（前提是真正发出过验证码）
        if (hasSmsSent
                && !TextUtils.isEmpty(mCannotGetCodeStr)
                && mCannotGetCodeView.getVisibility() != View.VISIBLE) {
            if ("+86".equals(mCountryCodeTextView.getText())) {//只在国内手机号才展示
                if (mCannotGetCodeView.getText().length() == 0) {
                    mCannotGetCodeView.setText(mCannotGetCodeStr);
                    if (!UIConfigEntrance.get().usingNewConfigAPI()) {
                        mCannotGetCodeView.setTextColor(UIConfigEntrance.get().getTextColor());
                    }
                }
                mCannotGetCodeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides only when a hint exists and is currently shown; otherwise it does nothing.
     */
    private void hideCannotGetCodeView() {
        //隐藏无法获取验证码
        if (!TextUtils.isEmpty(mCannotGetCodeStr) && mCannotGetCodeView.getVisibility() == View.VISIBLE) {
            mCannotGetCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the verify button for the duration of the request; the response path leaves it
     * disabled, while the list switch, fragment switch and cancel paths re-enable it.
     */
    private void verify() {
        busy();
        invalidVerifyButtonStatus(mVerifyBtn, false);
        final HashMap<String, String> body = new HashMap<>();
        body.put("smscode", mConfirmCodeEditText.getText().toString());
        body.put("mobileInterCode", getCountryCode());

        verify(body, new IFragmentSwitchListener() {

            @Override
            public void onListSwitch(String requestCode, int listIndex, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, listIndex, data);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, responseCode);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int fragmentType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, fragmentType, data);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // Clearing the code field after re-enabling fires the code watcher, which finds
                // the field empty and disables the verify button again, so the net result is a
                // disabled button with an empty field.
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mVerifyBtn, true);
                    mConfirmCodeEditText.setText("");
                }
            }
        });
    }

    /**
     * Cancels any earlier timer so only one countdown runs: 60000 ms total in 1000 ms ticks, each
     * tick writing its text to the send button, and the finish calling resetCountDown.
     */
    final void startCountDown() {
        invalidateSendConfirmCodeBtn(false);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = YodaCountDownTimer.create(60000L, 1000L,
                data -> mSendConfirmBtn.setText(data),
                SmsFragment.this::resetCountDown);
        mCountDownTimer.start();
    }

    /**
     * Restores the label and re-enables the send button without checking the current number; the
     * label is skipped when the activity is finishing, but the button is re-enabled either way.
     */
    final void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            mSendConfirmBtn.setText(Utils.getString(R.string.yoda_sms_get_confirm_code));
        }
        invalidateSendConfirmCodeBtn(true);
        mCountDownTimer = null;
    }

    /**
     * The dialog is built once and reused: item 0 calls jump2VoiceConfirm, item 1 calls
     * jump2OtherChoice, and each is dismissed first; Recorder is bound after every show.
     */
    private void showDialogWhenCannotGetCode() {
        if (mAlertDialog == null) {
            mAlertDialog = AdapterDialogBuilder.newInstance(getActivity())
                    .setItems(new String[]{"手机号在使用", "手机号已停机"}, (dialog, which) -> {
                        switch (which) {
                            case 0:
                                mAlertDialog.dismiss();
                                jump2VoiceConfirm();
                                break;
                            case 1:
                                mAlertDialog.dismiss();
                                jump2OtherChoice();
                                break;
                            default:
                                break;
                        }
                    })
                    .setTitle("收不到短信验证码?")
                    .setNegativeButton("取消", v -> mAlertDialog.dismiss()).build();
        }
        mAlertDialog.show();
        Recorder.bindDialog(mAlertDialog);
    }

    private void jump2VoiceConfirm() {
        if (mFragmentSwitchListener != null) {
            ArrayList<Integer> voiceList = new ArrayList<>(1);
            voiceList.add(40);
            // originIndexOf looks up the list holding the single entry 40; when no index is found
            // (a negative result), no switch happens.
            int listIndex = mCallPackage.typeChecker.originIndexOf(voiceList);
            if (listIndex >= 0) {
                mFragmentSwitchListener.onListSwitch(mRequestCode, listIndex, null);
            }
        }
    }

    private void jump2OtherChoice() {
        if (mFragmentSwitchListener != null) {
            // Passes a fixed fragment type and no data; nothing happens without a listener.
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483645, null);
        }
    }

    /**
     * Verify is enabled only when the code is non-empty and either a server number exists or the
     * typed number is valid, e.g. no server number, "+86" and a 10-digit entry leave it disabled.
     */
    private void invalidateVerifyBtn() {
        if ((TextUtils.isEmpty(mServerPhoneStr) && !Utils.isPhoneNumValid(mCountryCodeTextView.getText().subSequence(1, mCountryCodeTextView.getText().length()).toString(), mPhoneEditText.getText().toString()))//验证手机号码
                || TextUtils.isEmpty(mConfirmCodeEditText.getText())) {//验证验证码
            invalidVerifyButtonStatus(mVerifyBtn, false);
        } else {
            invalidVerifyButtonStatus(mVerifyBtn, true);
        }
    }

    /**
     * Sets enablement and text colour together, so a disabled button is also greyed out.
     */
    final void invalidateSendConfirmCodeBtn(boolean enable) {
        if (enable) {
            mSendConfirmBtn.setEnabled(true);
            mSendConfirmBtn.setTextColor(Color.parseColor("#666666"));
        } else {
            mSendConfirmBtn.setEnabled(false);
            mSendConfirmBtn.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    /**
     * Registration lets the activity route the country choice to setCountryCode; recycle removes
     * it again.
     */
    private void addSelfAsMessenger() {
        if (getActivity() instanceof IActivityLifecycleController) {
            ((IActivityLifecycleController) getActivity()).addMessenger(this);
        }
    }

    private void removeSelfAsMessenger() {
        if (getActivity() instanceof IActivityLifecycleController) {
            ((IActivityLifecycleController) getActivity()).removeMessenger(this);
        }
    }

    /**
     * Strips one leading "+", e.g. "+852" gives "852"; text without "+" is returned as it is.
     */
    private String getCountryCode() {
        String countryCode = mCountryCodeTextView.getText().toString();
        if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        return countryCode;
    }

    /**
     * data[0] is the country name and data[1] the "+"-prefixed code; the hint is shown or hidden
     * only while the phone field is editable, and the length rule is reapplied every time.
     */
    @Override
    public void setCountryCode(String[] data) {
        mChooseCountryCodeTextView.setText(data[0]);
        mCountryCodeTextView.setText(data[1]);
        if (mPhoneEditText.isEnabled()) {
            if ("+86".equals(data[1])) {
                showCannotGetCodeView();
            } else {
                hideCannotGetCodeView();
            }
        }
        setPhoneEditTextRule(data[1]);
    }

    private void setPhoneEditTextRule(String countryCode) {
        if (countryCode != null) {
            // Replaces any existing filters: "+86" or "86" caps input at 11 characters, and every
            // other code uses Integer.MAX_VALUE, which sets no practical cap.
            mPhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter("86".equals(countryCode.startsWith("+") ? countryCode.substring(1) : countryCode) ? 11 : Integer.MAX_VALUE)});
        }
    }

    /**
     * A single listener shared by all clickable views, dispatching on the view id.
     */
    private View.OnClickListener mOnClickListener = v -> {
        int id = v.getId();
        if (id == R.id.yoda_sms_voice_clear_phone) {
            mPhoneEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_send_code) {
            info();
            // Runs after info() so hasSmsSent is already true when the hint conditions are
            // checked.
            showCannotGetCodeView();
        } else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
            mConfirmCodeEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_verify) {
            ViewUtil.hideKeyboard(mVerifyBtn);
            verify();
        } else if (id == R.id.yoda_sms_voice_choose_country_code) {
            if (mFragmentSwitchListener != null) {
                // Registers before switching so the country chosen on the next screen comes back
                // through setCountryCode.
                addSelfAsMessenger();
                mFragmentSwitchListener.onFragmentSwitch(
                        mRequestCode,
                        2147483643,
                        null);
            }
        } else if (id == R.id.yoda_sms_voice_cannot_get_code_tip_textView) {
            showDialogWhenCannotGetCode();
        }
    };

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        // Clearing the fields fires their watchers, which hide the clear buttons and disable the
        // send and verify buttons as needed.
        if (isVisibleToUser) {
            if (mPhoneEditText.isEnabled()) {//EditText可编辑的时候才需要清除数据
                mPhoneEditText.setText("");
            }
            mConfirmCodeEditText.setText("");
        }
    }

    @Override
    int getType() {
        return 4;
    }

    @Override
    String getCid() {
        return "c_iw8mjqjd";
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    public void setBackground(int position) {
        //不设置背景
    }

    /**
     * The timer is cancelled only while running; only the send and verify buttons lose their click
     * listener, and the other views keep theirs.
     */
    @Override
    void recycle() {
        if (null != mCountDownTimer && mCountDownTimer.isRunning()) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        removeSelfAsMessenger();

        if (mSendConfirmBtn != null) {
            mSendConfirmBtn.setOnClickListener(null);
        }
        if (mVerifyBtn != null) {
            mVerifyBtn.setOnClickListener(null);
        }
    }
}

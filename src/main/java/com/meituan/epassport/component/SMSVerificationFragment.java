/*
 * Shows a dialog that asks the user for an SMS verification code and hands the typed code to
 * `dialogListener`. `onCreate` reads the login and part fields from the arguments and builds an
 * `SMSVerificationPresenter`, with its API injected, that reports back to this fragment. Once the
 * views are found, `initViewAction` clicks the countdown button itself, so the presenter sends the
 * first code at once. A confirmed send calls `onPostSuccess`, which starts the countdown, and a
 * finished countdown re-enables the button. `onPause` cancels pending requests, and `onDestroy`
 * drops the presenter and listener.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证弹出层
 */
public class SMSVerificationFragment extends SimpleDialogFragment<PhoneResult, Map<String, String>> {

    /**
     * Empty by default, but `onCreate` replaces these with `getString`, which yields null for a
     * missing key; the presenter leaves null or empty values out of the request.
     */
    String login = "";
    String partKey = "";
    String partType = "";
    String bgSource = "";
    String maskPhone = "";

    private CountdownButton mCountdownButton;
    private EditText mEditText;
    private TextView mTextView;
    private Button mButton;
    private SMSVerificationPresenter mSMSVerificationPresenter;

    public static final String LOGIN = "login";
    public static final String MASK_MOBILE = "maskmobile";
    public static final String PASSWORD = "password";
    public static final String PART_KEY = "partKey";
    public static final String PART_TYPE = "partType";
    public static final String BG_SOURCE = "mBgSource";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            login = args.getString(LOGIN);
            partKey = args.getString(PART_KEY);
            partType = args.getString(PART_TYPE);
            bgSource = args.getString(BG_SOURCE);
            maskPhone = args.getString(MASK_MOBILE);
        }
        // Injection must come before `onViewCreated`, because `initViewAction` triggers a send
        // that calls the injected `mEPassportApi` directly.
        mSMSVerificationPresenter = new SMSVerificationPresenter(this);
        InjectManager.getInstance(getActivity().getApplicationContext()).inject(mSMSVerificationPresenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_login_verify_sms, container, false);
        // Together with `requestFocus`, this gives the dialog's root view focus even in touch
        // mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountdownButton = (CountdownButton) view.findViewById(R.id.captcha_btn);
        mEditText = (EditText) view.findViewById(R.id.captcha_edit);
        mTextView = (TextView) view.findViewById(R.id.captcha_phone);
        mButton = (Button) view.findViewById(R.id.commit_btn);

        ViewUtils.setButtonBackground(mButton);
        ViewUtils.setApplicationBackground((ViewGroup) view.findViewById(R.id.sms_root));
        // Runs only after all four views are looked up, since it wires listeners on them and fires
        // the first send.
        initViewAction();
    }

    private void initViewAction() {
        if (!(TextUtils.isEmpty(maskPhone))) {
            // When `maskPhone` is present, it is substituted into the `biz_phone_captcha` string
            // resource; otherwise the layout's own text stays.
            mTextView.setText(String.format(getString(R.string.biz_phone_captcha), maskPhone));
        }

        mCountdownButton.setCompletionListener(new CountdownButton.OnCompletionListener() {
            @Override
            public void onComplete() {
                // Once the ticker ends, the button is enabled again so the user can ask for
                // another code.
                mCountdownButton.setButtonEnabled();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    // Without a listener there is nobody to receive the code, so the dialog just
                    // closes.
                    if (dialogListener == null) {
                        dismissAllowingStateLoss();
                    } else {
                        // Delivers `sms_verify` set to "1" and `sms_code` holding the typed text;
                        // the dialog is not dismissed here, which leaves closing to the listener.
                        Map<String, String> map = new HashMap<>();
                        map.put("sms_verify", "1");
                        map.put("sms_code", mEditText.getText().toString());
                        dialogListener.onChanged(map);
                    }
                } else {
                    ToastUtil.show(getContext(), "短信验证码不能为空");
                }
            }
        });

        mCountdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter is null after `onDestroy`, and then a click sends nothing.
                if (null != mSMSVerificationPresenter)
                    mSMSVerificationPresenter.sendSMScode(login, partKey, partType, bgSource);
            }
        });

        // A programmatic click sends the first code as soon as the view is ready, without the user
        // tapping.
        mCountdownButton.performClick();
    }

    @Override
    public void onPostSuccess(PhoneResult data) {
        // The presenter calls this only when the server's result equals 1.
        mCountdownButton.startTicker();
    }

    /**
     * Nothing to do here: the presenter has already shown the error through
     * `ExceptionHandler.showUserError` before calling this.
     */
    @Override
    public void onPostFailure(EpassportException e) {

    }

    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as the submit handler: a dialog that has no listener to deliver a code to
        // closes itself.
        if (dialogListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels in-flight sends so no response reaches the UI while paused; this also dismisses
        // the loading indicator.
        mSMSVerificationPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSMSVerificationPresenter.onDestroy();
        // Clearing these breaks the link between the fragment and the presenter, and the countdown
        // click guard then skips sending.
        mSMSVerificationPresenter = null;
        dialogListener = null;
    }
}

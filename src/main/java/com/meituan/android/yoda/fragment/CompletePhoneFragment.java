/*
 * Asks the user to type the hidden digits of a masked phone number sent by the server, then
 * submits the completed number for verification. Once the view exists, initView wires the next
 * button and the digit input, calls info() to fetch the masked number, and focuses the input after
 * a short delay. processServerPhoneNum splits the masked number around its run of asterisks, so
 * the known digits show as fixed head and tail text with an editable middle. verify() sends the
 * full string and passes each outcome on to the switch listener set by instance(), turning the
 * button back on for most outcomes.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 输入手机号补全界面
 */
public final class CompletePhoneFragment extends BaseFragment {

    private TextInputView mTextInputView;
    private BaseButton mNextBtn;
    /**
     * Matches one or more consecutive asterisks, so a single split separates the visible digits
     * from the masked run.
     */
    private static final Pattern PATTERN_PHONE = Pattern.compile("\\*+");

    public CompletePhoneFragment() {
    }

    /**
     * The listener and status callback go straight into fields, while the request code goes into
     * the arguments bundle so that onCreate can read it back.
     */
    public static CompletePhoneFragment instance(String requestCode, IFragmentSwitchListener fragmentSwitchListener, IEventParamCallback<Integer> callback) {
        CompletePhoneFragment instance = new CompletePhoneFragment();
        instance.mFragmentSwitchListener = fragmentSwitchListener;
        instance.mStatusWatcher = callback;

        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null here if the fragment was built through instance().
        mRequestCode = getArguments().getString("request_code");
        // Retaining is requested only for a top-level fragment, because Android does not allow
        // nested fragments to be retained.
        if (getParentFragment() == null)
            setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completephone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(final View view) {
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_cPhone_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        // A click starts submission; enter on the keyboard also reaches this through performClick.
        mNextBtn.setOnClickListener(v -> verify());

        //TextInputView
        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_cp_textInputView);
        viewBindData(mTextInputView, "b_7t9qb9in");
        // The complete listener turns the button on only once the input reports completion, and
        // then moves focus to it, so a partial number cannot be submitted by tapping.
        mTextInputView.inputType(EditorInfo.TYPE_CLASS_NUMBER)
                .setContentInputListener(input -> Recorder.bindViewInput(mTextInputView, input))
                .autoHideIMEWhenCompleted(true)
                .setInputCompleteListener(completed -> {
                    invalidVerifyButtonStatus(mNextBtn, completed);
                    if (completed) {
                        mNextBtn.requestFocus();
                    }
                })
                .setKeyEnterListener(() -> mNextBtn.performClick());

        // "更多方式"
        processChooseOtherTypeView(view, R.id.yoda_cp_choose_other_type, "b_eidl1in8", null);
        //获取服务端返回的打码手机号
        info();
        //展示输入键盘
        postDelayed(() -> mTextInputView.requestFocus(), 200);
    }

    /**
     * Fetches the prompt for this request. If the prompt cannot be read, its mobile field is
     * empty, or parsing throws, control falls through to the error handling below.
     */
    private void info() {
        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult yodaResult) {
                // Leaves the busy state before any branch, so the fragment never stays busy after
                // a reply.
                CompletePhoneFragment.this.idle();
                try {
                    // A missing "prompt" key throws on toString(); the catch below absorbs this
                    // and the error branch then runs.
                    Prompt completePhoneBean = parseStr(yodaResult.data.get("prompt").toString());
                    if (completePhoneBean != null && !TextUtils.isEmpty(completePhoneBean.mobile)) {
                        //是手机号
                        processServerPhoneNum(completePhoneBean.mobile);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A status of 0 with an error object is routed to the shared error handler. Any
                // other unusable reply shows a generic network error snackbar.
                if (yodaResult.status == 0 && yodaResult.error != null) {
                    processError(requestCode, yodaResult.error, false);
                } else {
                    Utils.showSnackbar(CompletePhoneFragment.this.getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                CompletePhoneFragment.this.idle();
                processError(requestCode, error, false);
            }
        });
    }

    /**
     * Example: "138****5678" splits into "138" and "5678", giving a middle length of 11 - 3 - 4 =
     * 4. A number with a leading mask such as "****5678" also splits into two parts, with an empty
     * head.
     */
    private void processServerPhoneNum(String phone) {
        String[] strings = PATTERN_PHONE.split(phone);
        if (strings.length > 1) {
            mTextInputView.headText(strings[0])
                    .tailText(strings[1])
                    .midTextLength(phone.length() - strings[0].length() - strings[1].length())
                    .reLayout()
                    .autoShowIMEWhenFocused();
        } else if (strings.length > 0) {
            // A single part happens when the mask sits at one end with nothing after it. For
            // example, "138****" gives "138" as the head and a middle length of 4.
            if (phone.startsWith("*")) {
                mTextInputView.tailText(strings[0])
                        .midTextLength(phone.length() - strings[0].length())
                        .reLayout()
                        .autoShowIMEWhenFocused();
            } else {
                mTextInputView.headText(strings[0])
                        .midTextLength(phone.length() - strings[0].length())
                        .reLayout()
                        .autoShowIMEWhenFocused();
            }
        }
    }

    /**
     * 提交信息验证
     */
    private void verify() {
        // Enters the busy state and turns the button off before the request, so repeated taps
        // cannot send duplicate submissions.
        busy();
        invalidVerifyButtonStatus(mNextBtn, false);
        HashMap<String, String> params = new HashMap<>();

        String result = mTextInputView.getFullStr();
        // The server reads the complete typed number under the "filledMobile" key.
        params.put("filledMobile", result);
        verify(params, new IFragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int type, Bundle args) {
                CompletePhoneFragment.this.idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, type, args);
                }
                invalidVerifyButtonStatus(mNextBtn, true);

            }

            @Override
            public void onYodaResponse(String requestCode, String result) {
                CompletePhoneFragment.this.idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, result);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle args) {
                CompletePhoneFragment.this.idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, args);
                }
                invalidVerifyButtonStatus(mNextBtn, true);

            }

            @Override
            public void onCancel(String requestCode) {
                CompletePhoneFragment.this.idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                CompletePhoneFragment.this.idle();
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, true);
                }
            }
        });
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 87;
    }

    @Override
    String getCid() {
        return "c_03dwpoxt";
    }

    /**
     * Returns null on malformed JSON, and records the raw string in the error store for later
     * reporting.
     */
    private Prompt parseStr(String str) {
        Prompt completePhoneBean = null;
        try {
            completePhoneBean = new Gson().fromJson(str, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.instance().store("补全手机号info解析失败", this, str);
            e.printStackTrace();
        }
        return completePhoneBean;
    }

    @Override
    protected void onVisibleChanged(boolean isShowen) {
        // Each time the fragment becomes visible again, the old digits are wiped so the user
        // starts with an empty input.
        if (isShowen) {
            mTextInputView.clearInput();
        }
    }

    @Override
    void recycle() {
        // The null checks cover recycle() running before the view was created, when neither field
        // has been assigned yet.
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }

        if (mTextInputView != null) {
            mTextInputView.recycle();
        }
    }

}

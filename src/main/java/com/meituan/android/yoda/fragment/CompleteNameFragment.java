/*
 * Shows a step where the user completes a partly masked name. Once the view exists, an info
 * request fetches a prompt whose name has runs of asterisks. processServerName splits that name
 * around the asterisks: the visible head and tail become fixed text, and the hidden run sets how
 * many characters the user must type. The next button sends the full string as "filledName"
 * through verify. Its callbacks call idle(), forward the result to mFragmentSwitchListener and
 * turn the button back on, except after a final response. The input is cleared each time the
 * fragment becomes visible again.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextSuccessInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class CompleteNameFragment extends BaseFragment {

    /**
     * Matches one or more consecutive asterisks, so each masked run counts as a single separator
     * when splitting the server name.
     */
    private static final Pattern PATTERN_PHONE = Pattern.compile("\\*+");

    private BaseButton mNextBtn;
    private TextSuccessInputView mTextInputView;
    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestCode = getArguments().getString("request_code");
        // Only a top-level fragment keeps its instance, because Android does not allow
        // setRetainInstance on a nested fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completename, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_cName_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        mNextBtn.setOnClickListener(v -> verify());

        mTextInputView = (TextSuccessInputView) view.findViewById(R.id.yoda_cn_textSuccessInputView);
        viewBindData(mTextInputView, "b_7t9qb9in");
        // The content listener records each input for behaviour tracking. Completion turns the
        // next button on or off and moves focus to it. The enter key acts as a click on next.
        mTextInputView.inputType(1).autoHideIMEWhenCompleted(true)
                .setContentInputListener((IEventParamCallback) obj -> Recorder.bindViewInput(mTextInputView, (String) obj))
                .setInputCompleteListener((IEventParamCallback) obj -> {
                    Boolean completed = (Boolean) obj;
                    invalidVerifyButtonStatus(mNextBtn, completed);
                    if (completed) {
                        mNextBtn.requestFocus();
                    }
                }).setKeyEnterListener((IEventCallback) () -> mNextBtn.performClick());

        processChooseOtherTypeView(view, R.id.yoda_cn_choose_other_type, "b_eidl1in8", null);

        mTextView = (TextView) view.findViewById(R.id.yoda_cn_textView2);
        // The info request is only sent after mTextView is found, because its success callback
        // writes the prompt message into that view.
        info();

        postDelayed(() -> mTextInputView.requestFocus(), 200L);
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 100;
    }

    @Override
    String getCid() {
        return "c_03dwpoxt";
    }

    @Override
    void recycle() {
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }
        if (mTextInputView != null) {
            mTextInputView.recycle();
        }
        if (mTextView != null) {
            mTextInputView.recycle();
        }
    }

    private void info() {
        IRequestListener<YodaResult> infoRequestListener = new IRequestListener<YodaResult>() {

            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult yodaResult) {
                idle();
                try {
                    // A missing "prompt" key or a null data map throws here and is caught below,
                    // so the failure path handles it.
                    Prompt tempData = parseStr(yodaResult.data.get("prompt").toString());
                    // A prompt without a name counts as a failure, even when it parsed, because
                    // the masked layout cannot be built without it.
                    if (tempData != null && !TextUtils.isEmpty(tempData.name)) {
                        mTextView.setText(tempData.message);
                        processServerName(tempData.name);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 界面信息解析失败或必须字段name为空，走失败的逻辑
                if (yodaResult.status == 0 && yodaResult.error != null) {
                    processError(requestCode, yodaResult.error, false);
                } else {
                    // 容错逻辑，保证流程继续
                    Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                idle();
                processError(requestCode, error, false);
            }
        };
        info(null, infoRequestListener);
    }

    private void processServerName(String name) {
        // Example: "A**B" splits to ["A","B"], giving head "A", tail "B" and a middle length of
        // 4-1-1=2. "A**" splits to ["A"] because trailing empty strings are dropped, so only the
        // head is set, with a middle length of 2. A name made only of asterisks splits to an empty
        // array, and the layout is left as it is.
        String[] names = PATTERN_PHONE.split(name);
        if (names.length > 1) {
            // The middle length is whatever is left of the name after the head and tail, which is
            // the number of characters hidden by the asterisks.
            mTextInputView.headText(names[0]).tailText(names[1]).midTextLength(name.length() - names[0].length() - names[1].length())
                    .reLayout().autoShowIMEWhenFocused();
        } else if (names.length > 0) {
            if (name.startsWith("*")) {
                mTextInputView.tailText(names[0]).midTextLength(name.length() - names[0].length())
                        .reLayout().autoShowIMEWhenFocused();
            } else {
                mTextInputView.headText(names[0]).midTextLength(name.length() - names[0].length())
                        .reLayout().autoShowIMEWhenFocused();
            }
        }
    }

    private void verify() {
        // Marks the fragment busy and turns the button off before sending, so a second tap cannot
        // start another request. Each callback below calls idle() to end the busy state.
        busy();
        invalidVerifyButtonStatus(mNextBtn, false);
        HashMap<String, String> map = new HashMap<>();
        // getFullStr is sent as the filled name, which may combine the fixed head and tail with
        // what the user typed.
        map.put("filledName", mTextInputView.getFullStr());
        Log.i(getTag(), "verify");

        verify(map, new IFragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int nextType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, nextType, data);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String responseData) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, responseData);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int nextType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, nextType, data);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // The button is turned back on only when processError returns false.
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, true);
                }
            }
        });
    }

    /**
     * Returns null if Gson throws. The raw string is then stored in the error statistics so the
     * failure can be traced.
     */
    private Prompt parseStr(String str) {
        Prompt mPrompt = null;
        try {
            Gson gson = new Gson();
            mPrompt = gson.fromJson(str, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.instance().store("补全姓名info解析失败", this, str);
            e.printStackTrace();
        }
        return mPrompt;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            // Clears any earlier input whenever the fragment becomes visible, so the user starts
            // each entry from an empty field.
            mTextInputView.clearInput();
        }
    }
}

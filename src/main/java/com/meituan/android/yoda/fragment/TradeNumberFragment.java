/*
 * Runs an order-number verification screen: the user types a merchant order number and taps
 * verify, and the entered text is sent as the "orderId" option to the inherited verify request. On
 * view creation the views are looked up, listeners are attached, and an info request runs; if its
 * result parses to a prompt, the keyboard opens on the input. A text watcher keeps the clear icon
 * and the verify button in step with whether the input is empty. Verification callbacks end the
 * busy state and are forwarded to mFragmentSwitchListener. A clickable tail on the tip text asks
 * that listener to open a web page.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TradeNumberFragment extends BaseFragment {
    BaseEditText mTradeNumberEditText;
    private BaseButton mVerifyBtn;
    private View mClearInputView;
    private TextView mTradeTipTextView;

    /**
     * Channel key to display name. It is filled only by setChannels and read by the bottom sheet,
     * which shows one row per entry.
     */
    private ArrayMap<String, String> mChannels = new ArrayMap<>(8); //渠道
    /**
     * Holds the first key that setChannels iterates, and is replaced by the key of any sheet row
     * the user taps.
     */
    private String mCurrentChannel; //当前的渠道
    /**
     * Built on the first call to showTradeChannelDialog and reused afterwards, so its rows reflect
     * mChannels as it was at that first call.
     */
    private BottomSheetDialog mTradeChannelBottomSheetDialog; //渠道选择弹窗

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_tradenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up. info() runs last, so its callbacks find mTradeNumberEditText
        // already set.
        initView(view);
        initData();
        initEvent();
        info();

        processChooseOtherTypeView(view, R.id.yoda_tradeNumber_choose_other_type,
                "b_eidl1in8", () -> {
            if (mTradeNumberEditText != null) {
                mTradeNumberEditText.clearFocus();
            }
        });
    }

    private void initView(final View view) {
        ViewUtil.resizeTextView((TextView)view.findViewById(R.id.yoda_tradeNumber_title));

        ArrowDrawable drawable = new ArrowDrawable().color(Color.parseColor("#BFBFBF")).height(8).strokeWidth(1).reverse();
        int padding = (int) Utils.dp2px(12);
        // Makes the arrow a 12dp square.
        drawable.setBounds(0, 0, padding, padding);

        // For trade number editText
        mTradeNumberEditText = view.findViewById(R.id.yoda_tradeNumber_editText);
        viewBindData(mTradeNumberEditText, "b_ns1fq6zs");

        mClearInputView = view.findViewById(R.id.yoda_tradeNumber_clearInput);

        mVerifyBtn = view.findViewById(R.id.yoda_tradeNumber_verify_btn);
        viewBindData(mVerifyBtn, "b_2zo66yoa");

        mTradeTipTextView = view.findViewById(R.id.yoda_tradeNumber_tip);
        // hand spannable TextView.
        handSpannableTextView();
    }

    private void initData() {
    }

    private void initEvent() {
        mVerifyBtn.setOnClickListener(mOnClickListener);

        mTradeNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear icon and disables verify. Any single character
                // shows the icon and enables verify.
                boolean isEmpty = s.length() <= 0;
                mClearInputView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                invalidVerifyBtn(!isEmpty);
            }
        });
        mClearInputView.setOnClickListener(mOnClickListener);
    }

    private void info() {
        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                // idle() runs before either branch, so the busy state ends whatever the result is.
                idle();
                Prompt prompt = gsonParsePrompt(result, String.class);
                if (prompt != null) {
                    // The 300 ms delay opens the keyboard on the input after the view has been
                    // posted.
                    postDelayed(() -> ViewUtil.showKeyboard(mTradeNumberEditText), 300);
                } else {
                    // A status of 0 with an error object goes to processError. Any other result
                    // with no prompt shows a network snackbar, unless the activity is finishing.
                    if (result.status == 0 && result.error != null) {
                        processError(requestCode, result.error, false);
                    } else if (!isActivityFinishing()) {
                        Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                idle();
                processError(requestCode, error, false);
            }
        });
    }

    private void setChannels(Map<String, String> channels) {
        // A null or empty map returns early, leaving the old channels and the current channel
        // unchanged.
        if (channels != null && channels.size() > 0) {
            mChannels.clear();
            mChannels.putAll(channels);
            Iterator<Map.Entry<String, String>> iterator = channels.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                mCurrentChannel = next.getKey();
                // The break stops after the first entry, so mCurrentChannel becomes the first key
                // the map's iterator yields.
                break;
            }
        }
    }

    /**
     * One listener is shared by the verify button and the clear icon, and it tells them apart by
     * view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mVerifyBtn.getId()) {
                verify();
            } else if (v.getId() == mClearInputView.getId()) {
                // Clearing the text also disables verify and hides the clear icon through the text
                // watcher.
                mTradeNumberEditText.setText("");
            }
        }
    };

    private void verify() {
        // The button is disabled before the request, so another tap cannot start a second request
        // while this one is pending.
        busy();
        invalidVerifyBtn(false);
        HashMap<String, String> options = new HashMap<>();
        options.put("orderId", mTradeNumberEditText.getText().toString());
        // The channel is always sent as "0" here, whatever mCurrentChannel holds.
        options.put("channel", "0");
        verify(options, new IFragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int fromType, Bundle option) {
                // Each switch callback ends the busy state, forwards the call, then re-enables
                // verify so the user can try again on return.
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, fromType, option);
                }
                invalidVerifyBtn(true);
            }

            @Override
            public void onFragmentSwitch(String requestCode, int fromType, Bundle option) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, fromType, option);
                }
                invalidVerifyBtn(true);
            }

            @Override
            public void onYodaResponse(String requestCode, String result) {
                // Verify is not re-enabled here; the response is only passed on to the listener.
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, result);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyBtn(true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                idle();
                // The field is cleared only when processError reports it did not handle the error
                // itself.
                if (!processError(requestCode, error, true)) {
                    // setText("") disables the button through the text watcher, so it stays
                    // disabled until an order id is entered again.
                    mTradeNumberEditText.setText("");
                }
            }
        });
    }

    private void invalidVerifyBtn(boolean isEnabled) {
        invalidVerifyButtonStatus(mVerifyBtn, isEnabled);
    }

    private void showTradeChannelDialog() {
        // With no channels set, no dialog is created or shown.
        if (mChannels.size() == 0) {
            return;
        }

        if (mTradeChannelBottomSheetDialog == null) {
            Activity activity = getActivity();
            mTradeChannelBottomSheetDialog = new BottomSheetDialog(activity);
            mTradeChannelBottomSheetDialog.setCancelable(true);

            LinearLayout channelContainer = new LinearLayout(activity);
            channelContainer.setOrientation(LinearLayout.VERTICAL);

            final int paddingLR = (int) Utils.dp2px(22);
            final int paddingTB = (int) Utils.dp2px(10);
            // The container has only bottom padding; each row adds 22dp left and right and 10dp
            // top and bottom.
            channelContainer.setPadding(0, 0, 0, paddingTB);

            Set<Map.Entry<String, String>> channels = mChannels.entrySet();
            for (Map.Entry<String, String> channel : channels) {
                final AppCompatTextView channelTextView = new AppCompatTextView(activity);
                channelTextView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

                String channelName = channel.getValue();
                String channelKey = channel.getKey();
                channelTextView.setText(channelName);
                channelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // channelKey is a per-iteration local, so each row's lambda captures its own key.
                // Tapping a row closes the sheet and selects that key.
                channelTextView.setOnClickListener(view -> {
                    mTradeChannelBottomSheetDialog.dismiss();
                    mCurrentChannel = channelKey;
                });
                channelContainer.addView(channelTextView);
            }
            mTradeChannelBottomSheetDialog.setContentView(channelContainer);
        }
        mTradeChannelBottomSheetDialog.show();
    }

    private void handSpannableTextView() {
        String content = "微信app-我-钱包-右上角-交易记录-\"美团/大众点评\"-商户单号(仅限最近12个月)，";
        // start is the length of the prefix, so the span covers only the appended text. For
        // example, a 10-character prefix followed by an 8-character tail gives start 10 and end
        // 18.
        int start = content.length();
        content += "如何查看商户单号";
        int end = content.length();

        SpannableString spannableString = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Records a click event under the "b_x17z9t6v" tag before attempting the switch.
                StatisticsModel.create(createEmptyCollection("b_x17z9t6v")).writeMC();
                if (mFragmentSwitchListener != null) {
                    Bundle options = new Bundle();
                    // The page URL is the plugin base URL with a fixed path appended; the bundle
                    // key "wenview_url" is used as it stands.
                    options.putString("wenview_url", YodaPlugins.getInstance().getURL() + "v2/app/orderIdExa?requestCode=xxx");
                    // Nothing happens beyond the statistics event if no switch listener is set.
                    mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, options);
                }
            }
        };

        // With SPAN_EXCLUSIVE_EXCLUSIVE, neither the click nor the color spreads to text inserted
        // at the span edges.
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(UIConfigEntrance.get().getTextColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTradeTipTextView.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        mTradeTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Each time the screen becomes visible the input is emptied, which through the watcher
        // also disables verify and hides the clear icon.
        if (visible) {
            mTradeNumberEditText.setText("");
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    void recycle() {
        // release.
    }

    @Override
    int getType() {
        return 90;
    }

    @Override
    String getCid() {
        return "c_ju1938mx";
    }
}

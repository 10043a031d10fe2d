/*
 * Runs a verification step in which the user types the merchant order number of a payment shown on
 * screen. After the views are built, info() requests the payment prompt, fills in the payment
 * type, time, number and remaining refresh count, and reveals the content area; the refresh
 * control repeats that request. When the digit input completes, verify() sends the entered number,
 * and every callback first releases the busy state and then forwards results to the fragment
 * switch listener from the base class. Views are looked up once in initView and shared by all
 * later callbacks, so that lookup must come before the first request.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.HalfCircleDrawable;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class MerchantTradeNumber extends BaseFragment {

    /**
     * Digit entry box: completing it triggers verify(), and its full text is sent as payOrderId.
     */
    private TextInputView mTextInputView;
    /**
     * Holds the payment details; made visible only once a prompt is parsed, and hidden again on
     * request failures.
     */
    private View mContentViewGroup;

    private ImageTextView mPayTypeTextView;
    private TextView mPayDateTextView;
    private TextView mPayNumberTextView;

    private View mRefreshViewGroup;
    private TextView mRefreshTextView;

    private TextView mFindHowTipTextView;
    private BaseTextView findHowTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_merchanttradenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before info(), because the request callbacks write into the views that
        // it looks up.
        initView(view);
        // 请求页面数据
        info();
        //switch to other verify type
        processChooseOtherTypeView(view, R.id.yoda_merchantTradeNumber_choose_other_type, "", () -> ViewUtil.hideKeyboard(mTextInputView));
    }

    private void initView(View view) {
        mPayTypeTextView = (ImageTextView) view.findViewById(R.id.yoda_merchantTradeNumber_title);

        mRefreshViewGroup = view.findViewById(R.id.yoda_merchantTradeNumber_refresh_viewGroup);
        // Tapping the refresh area re-runs the prompt request, which replaces the shown payment
        // and the refresh count.
        mRefreshViewGroup.setOnClickListener(v -> info());
        mRefreshTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_textView);
        mRefreshTextView.setPadding(10, 10, 10, 10);
        mRefreshTextView.setTextSize(12f);
        // The text colour is set here only when the old config API is in use.
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            mRefreshTextView.setTextColor(UIConfigEntrance.get().getTextColor());
        }
        ImageView refreshImg = (ImageView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_img);
        refreshImg.setBackground(new HalfCircleDrawable().color(UIConfigEntrance.get().getPrimaryColor()));

        mContentViewGroup = view.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);

        mPayDateTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_date);
        mPayNumberTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_number);

        findHowTextView = (BaseTextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow);
        viewBindData(findHowTextView, "b_x17z9t6v");
        findHowTextView.setTextColor(UIConfigEntrance.get().getTextColor());

        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_merchantTradeNumber_textInputView);

        // The boxes accept numbers only and hide the keyboard when complete; the two listeners
        // below start verification and record each input change.
        mTextInputView.setFrameHeight(Utils.dp2px(45))
                .setFrameWidth(Utils.dp2px(38))
                .setFrameBorderWidth(Utils.dp2px(0.5f))
                .setFrameRadius(Utils.dp2px(1))
                .setFrameColor(Color.parseColor("#DCDCDC"))
                .setFrameFilledColor(Color.WHITE)
                .setTextSize(Utils.sp2px(25))
                .setFrameSpace(Utils.dp2px(15))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .autoHideIMEWhenCompleted(true)
                .midTextLength(4)
                .setInputCompleteListener(o -> {
                    if (o) {
                        // Verification is posted 66 ms later rather than run inline, so it starts
                        // after this callback returns; a false flag does nothing.
                        postDelayed(this::verify, 66);
                    }
                })
                .setContentInputListener(o -> Recorder.bindViewInput(mTextInputView, o));

        //底部提示
        mFindHowTipTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow_tip);
    }

    /**
     * Marks the fragment busy, then requests the prompt; each callback path calls idle() before
     * touching the views.
     */
    private void info() {
        busy();

        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                idle();

                // A non-null prompt is the only case that shows content and fills the fields; the
                // other two branches handle an error body or an unusable response.
                Prompt prompt = gsonParsePrompt(response, Map.class);

                if (prompt != null) {
                    mContentViewGroup.setVisibility(View.VISIBLE);
                    setPayType(prompt.paytype);
                    setPayDate(prompt.paydate);
                    setPayNumber(prompt.payno);
                    setRemainCount(prompt.remaincount);

                    mTextInputView.autoShowIMEWhenFocused();
                } else if (response.status == 0 && response.error != null) {
                    handleOnError();

                    processError(requestCode, response.error, false);
                } else {
                    // The snackbar is skipped while the activity is finishing, since there is
                    // nothing left to show it on.
                    if (!isActivityFinishing()) {
                        Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                idle();

                handleOnError();
                // handleOnError has just set GONE, so on request errors the content ends up
                // INVISIBLE and keeps its layout space.
                mContentViewGroup.setVisibility(View.INVISIBLE);
                processError(requestCode, error, false);
            }
        });
    }

    /**
     * Shared by both failure paths of info(): hides the details and the keyboard.
     */
    private void handleOnError() {
        mContentViewGroup.setVisibility(View.GONE);
        ViewUtil.hideKeyboard(mTextInputView);
    }

    private void setPayType(String payType) {
        // The comparison ignores case, and a null payType fails it, so null and any other value
        // take the second branch.
        if ("支付宝".equalsIgnoreCase(payType)) {
            mPayTypeTextView.setContent("请根据支付宝订单信息完成验证"
                    , BitmapFactory.decodeResource(getResources(), R.drawable.yoda_icon_alipay)
                    , 3
                    , 5);
            mFindHowTipTextView.setText("步骤1:支付宝>我的>账单\n步骤2:根据支付时间找到账单记录>商户单号");
            // The help link gets its click handler only here, after a prompt arrives; it passes
            // the example page address under the wenview_url key with type 2147483644.
            findHowTextView.setOnClickListener(v -> {
                if (mFragmentSwitchListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wenview_url", YodaPlugins.getInstance().getURL() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=alipay&appType=4");
                    mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
                }
            });
        } else {
            mPayTypeTextView.setContent("请根据微信订单信息完成验证"
                    , BitmapFactory.decodeResource(getResources(), R.drawable.yoda_icon_wechat)
                    , 3
                    , 5);
            mFindHowTipTextView.setText("步骤1:打开微信>我的>钱包>右上角图标>交易记录\n步骤2:根据支付时间找到交易记录>商户单号");
            findHowTextView.setOnClickListener(v -> {
                if (mFragmentSwitchListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wenview_url", YodaPlugins.getInstance().getURL() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=wechat&appType=4");
                    mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
                }
            });
        }
    }

    private void setPayDate(String date) {
        // A null date is shown as an empty value after the label, never as the text null.
        mPayDateTextView.setText("支付时间：" + (date == null ? "" : date));
    }

    private void setPayNumber(String number) {
        mPayNumberTextView.setText("商户单号：" + (number == null ? "" : number));

        //适配字号
        scaleTextSize();
    }

    private void scaleTextSize() {
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;

        float showRange = widthPixels - Utils.dpUpper2px(34); //预留17dp上下
        // The number's paint shrinks one pixel at a time until the text fits. For example, on a
        // 1080-pixel-wide screen whose margin converts to 102 pixels, the text is reduced until it
        // measures at most 978 pixels.
        while (mPayNumberTextView.getPaint().measureText(mPayNumberTextView.getText().toString()) > showRange) {
            mPayNumberTextView.getPaint().setTextSize(mPayNumberTextView.getPaint().getTextSize() - 1);
        }

        //适配支付时间的字号
        mPayDateTextView.getPaint().setTextSize(mPayNumberTextView.getPaint().getTextSize());
    }

    private void setRemainCount(int remainCount) {
        // For example, 5 shows the plain refresh label, 2 shows the remaining count of 2, and 0 or
        // a negative value hides and disables the control.
        if (remainCount >= 3) {
            mRefreshTextView.setText("换一组");

            mRefreshViewGroup.setVisibility(View.VISIBLE);
            mRefreshViewGroup.setEnabled(true);
        } else if (remainCount > 0) {

            mRefreshTextView.setText("剩余刷新" + remainCount + "组");

            mRefreshViewGroup.setVisibility(View.VISIBLE);
            mRefreshViewGroup.setEnabled(true);
        } else {
            // INVISIBLE rather than GONE keeps the layout from shifting when refreshes run out.
            mRefreshViewGroup.setVisibility(View.INVISIBLE);
            mRefreshViewGroup.setEnabled(false);
        }
    }

    final void verify() {
        busy();

        HashMap<String, String> params = new HashMap<>();
        // The whole entered string is sent under payOrderId as the single request parameter.
        params.put("payOrderId", mTextInputView.getFullStr());

        verify(params, new IFragmentSwitchListener() {
            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle arguments) {
                // Every callback calls idle() first so the busy state is cleared whatever the
                // outcome, then forwards only if a listener is attached.
                idle();

                if (null != mFragmentSwitchListener) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, arguments);
                }
            }

            @Override
            public void onYodaResponse(String requestCode, String responseMessage) {
                idle();

                if (null != mFragmentSwitchListener) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, responseMessage);
                }
            }

            @Override
            public void onListSwitch(String requestCode, int errorResId, Bundle arguments) {
                idle();

                if (null != mFragmentSwitchListener) {
                    mFragmentSwitchListener.onListSwitch(requestCode, errorResId, arguments);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                // A cancel only clears the busy state; nothing is forwarded.
                idle();
            }

            @Override
            public void onError(String requestCode, Error error) {
                idle();

                // Error code 121072 reloads the prompt instead of reporting; a null error falls
                // through to processError.
                if (null != error && error.code == 121072) {
                    info();
                } else {
                    // The input is cleared only when processError returns false, so the user can
                    // type again.
                    if (!processError(requestCode, error, true)) {
                        mTextInputView.clearInput();
                    }
                }
            }
        });
    }

    @Override
    int getType() {
        return 97;
    }

    @Override
    String getCid() {
        return "c_ju1938mx";
    }

    /**
     * Visibility changes and recycling need no extra work here; both overrides are left empty.
     */
    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {

    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    void recycle() {

    }
}

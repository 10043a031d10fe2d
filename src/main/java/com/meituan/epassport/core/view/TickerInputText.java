/*
 * Puts a phone-number input and a CountdownButton, inflated from a layout resource, into one row.
 * The input's watcher enables the button only while the number passes RegularUtils.isMobileSimple
 * and disables it otherwise. After a countdown completes, the same check decides whether to enable
 * it again. Button clicks go to an optional ButtonClickListener, and the caller starts the
 * countdown with startTicker.
 */
package com.meituan.epassport.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.epassport.R;
import com.meituan.epassport.utils.RegularUtils;

/**
 * 一个带有倒计时按钮的输入框
 */

public class TickerInputText extends LinearLayout {

    private CountdownButton countDownButton;


    private LinearLayout layout_2;


    public TickerInputText(Context context) {
        super(context);
        init();
    }

    public TickerInputText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickerInputText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TickerInputText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private InputClearText phoneNumber;

    private void init() {

        // 创建一个包含基础布局的容器
        layout_2 = (LinearLayout) LinearLayout.inflate(getContext(), layoutId(), this);

        countDownButton = (CountdownButton) layout_2.findViewById(R.id.button_getCode);

        phoneNumber = (InputClearText) layout_2.findViewById(R.id.phone_number);

        phoneNumber.addTextChangeWatcher(editable -> {

            if (!TextUtils.isEmpty(editable.toString())
                    && RegularUtils.isMobileSimple(editable.toString())) {
                // Goes through CountdownButton.setButtonEnabled, so typing a valid number during a
                // countdown does not enable the button.
                setButtonEnabled();
            } else {
                countDownButton.setEnabled(false);
            }
        });

        // After a countdown, the button is enabled again only if the current number still passes
        // the check.
        countDownButton.setCompletionListener(() -> {
            if (!TextUtils.isEmpty(phoneNumber.getText().toString())
                    && RegularUtils.isMobileSimple(phoneNumber.getText().toString())) {
                setButtonEnabled();
            }
        });


        // A click does not start the countdown; the listener has to call startTicker.
        countDownButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
            }
        });
    }

    public String getText() {
        return String.valueOf(phoneNumber.getText());
    }


    private ButtonClickListener listener;

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setButtonEnabled() {
        countDownButton.setButtonEnabled();
    }

    public void startTicker() {
        countDownButton.startTicker();
    }

    public void setCountDownButtonText(@StringRes int resId) {
        setCountDownButtonText(getContext().getString(resId));
    }

    public void setCountDownButtonText(String text) {
        countDownButton.setText(text);
    }

    /**
     * Subclasses may return another layout, which must keep the same two view ids.
     */
    @LayoutRes
    protected int layoutId() {
        return R.layout.ticker_input_text;
    }

    public interface ButtonClickListener {
        void onClick(View view);
    }

}

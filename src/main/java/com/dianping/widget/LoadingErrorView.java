/*
 * Shows a centred grey error message in a padded vertical layout and turns a tap anywhere on the
 * view into a retry. setErrorMessage changes the text, and setCallBack supplies the LoadRetry that
 * onClick calls with this view.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A failed load: its message and "点击重试"; a tap retries through the LoadRetry.
 */
public class LoadingErrorView extends LinearLayout implements View.OnClickListener {

    public interface LoadRetry {
        void loadRetry(View view);
    }

    private final TextView messageView;
    private LoadRetry callBack;

    public LoadingErrorView(Context context) {
        this(context, null);
    }

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24dp in pixels on every side, e.g. 72px at density 3.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xFF999999);
        messageView.setText("网络不给力，点击重试");
        addView(messageView);
        setOnClickListener(this);
    }

    /**
     * An empty message keeps the default one.
     */
    public void setErrorMessage(String message) {
        // A given message gets the retry hint appended, e.g. "timeout" becomes "timeout，点击重试";
        // null falls back too.
        messageView.setText(TextUtils.isEmpty(message) ? "网络不给力，点击重试" : message + "，点击重试");
    }

    public void setCallBack(LoadRetry callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Without a callback the tap does nothing.
        if (callBack != null) {
            callBack.loadRetry(this);
        }
    }
}

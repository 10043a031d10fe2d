/*
 * Lays out, in code, a fixed explanation text above a close button; a tap hands this step's
 * request code to the switch listener's onCancel, which is the only way this page leaves the flow
 * by itself. It reports type CONFIRM_DESCRIPTION and page id c_yoda_description to the base
 * class's statistics, and asks for the UI config's container background (1).
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.data.Types;

/**
 * Explains why the account has to be verified.
 */
public class DescriptionFragment extends BaseFragment {

    private Button mButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is 24 dp in pixels on every side, for example 48 px at density 2.0.
        int padding = (int) (24 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(inflater.getContext());
        message.setText(message());
        root.addView(message);
        mButton = new Button(inflater.getContext());
        mButton.setText("关闭");
        mButton.setOnClickListener(v -> {
            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onCancel(mRequestCode);
            }
        });
        root.addView(mButton);
        return root;
    }

    private String message() {
        return "为了您的账号安全，需要验证您的身份";
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    int getType() {
        return Types.CONFIRM_DESCRIPTION;
    }

    @Override
    String getCid() {
        return "c_yoda_description";
    }

    @Override
    void recycle() {
        // With the listener cleared, a click arriving after the fragment is destroyed no longer
        // reaches the switch listener.
        if (mButton != null) {
            mButton.setOnClickListener(null);
        }
    }
}

/*
 * Shows a bottom-anchored dialog with three actions: forgot account, forgot password and cancel.
 * On creation it inflates its layout, finds the three text views and wires their clicks, then pins
 * the window to the bottom edge at full width. The two recovery actions find the hosting
 * FragmentActivity from the clicked view, start the SDK flow, report the click to the login hook,
 * and close the dialog. showExternal and dismissExternal guard on isShowing, so repeated calls do
 * nothing.
 */
package com.meituan.epassport.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;

public class BottomDialog extends Dialog {

    private TextView forgetAccountTextView;
    private TextView forgetPasswordTextView;
    private TextView cancelTextView;

    public BottomDialog(@NonNull Context context) {
        super(context);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Runs on the first show. The views must be found before initAction attaches listeners to
     * them, and the window layout is set after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.pretty_bottom_dialog, null);
        setContentView(root);

        initView(root);

        setBottom();
    }

    private void initView(View r) {
        forgetAccountTextView = (TextView) r.findViewById(R.id.pretty_forget_account);
        forgetPasswordTextView = (TextView) r.findViewById(R.id.pretty_forget_password);
        cancelTextView = (TextView) r.findViewById(R.id.pretty_cancel);
        initAction();
    }

    /**
     * If no FragmentActivity can be found from the clicked view, a recovery click does nothing and
     * the dialog stays open. Only cancel closes the dialog without that lookup.
     */
    private void initAction() {
        forgetAccountTextView.setOnClickListener(v -> {
            FragmentActivity activity = ViewUtils.getActivityFromView(v);
            if (activity != null) {
                // The SDK flow starts before the hook is told of the click, and the dialog closes
                // last.
                EPassportSDK.getInstance().forgetAccount(activity);
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onAccountForgetClick(activity);
                dismissExternal();
            }
        });

        forgetPasswordTextView.setOnClickListener(v -> {
            FragmentActivity activity = ViewUtils.getActivityFromView(v);
            if (activity != null) {
                EPassportSDK.getInstance().forgetAccAndPwd(activity);
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPasswordForgetClick(activity);
                dismissExternal();
            }
        });

        cancelTextView.setOnClickListener(v -> dismissExternal());
    }

    /**
     * Width fills the screen and height wraps the content, so the sheet spans the bottom edge.
     * getWindow can be null, so the step is skipped in that case.
     */
    private void setBottom() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showExternal() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * The isShowing check lets both click handlers and outside callers call this without first
     * testing the dialog's state.
     */
    public void dismissExternal() {
        if (isShowing()) {
            dismiss();
        }
    }
}

/*
 * A base for bottom-anchored dialogs whose subclasses supply the content view and a height.
 * onStart places the window at the bottom, at full width and at getLayoutHeight, and lets a touch
 * outside cancel it. A host activity that implements IExtensionDialogFragment receives that height
 * when the dialog opens in onStart and again when it closes in onDismiss. Because getLayoutHeight
 * is called separately each time, it should return the same value on both calls.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dianping.parrot.kit.R;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return createLayout(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window win = getDialog().getWindow();
        // This is set before the null check, so cancelling on an outside touch is requested even
        // when there is no window.
        getDialog().setCanceledOnTouchOutside(true);
        if (win == null) { return; }
        // 一句设置了背景后，dialog的边框就没了
        win.setBackgroundDrawable(new ColorDrawable(0));
        final WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The value goes straight into the window attributes, so it may be a pixel size or a
        // constant such as ViewGroup.LayoutParams.WRAP_CONTENT.
        params.height = getLayoutHeight();
        win.setAttributes(params);

        // This runs on every onStart, so the open event is reported again each time the dialog
        // restarts.
        if (getActivity() != null && getActivity() instanceof IExtensionDialogFragment) {
            ((IExtensionDialogFragment) getActivity()).extensionDialogFragmentOpen(getLayoutHeight());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told about the close before the base dismiss logic runs.
        if (getActivity() != null && getActivity() instanceof IExtensionDialogFragment) {
            ((IExtensionDialogFragment) getActivity()).extensionDialogFragmentClose(getLayoutHeight());
        }

        super.onDismiss(dialog);
    }

    public abstract View createLayout(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract int getLayoutHeight();

    /**
     * Dialog打开关闭的监听
     */
    public interface IExtensionDialogFragment {
        void extensionDialogFragmentOpen(int dialogFragmentHeight);

        void extensionDialogFragmentClose(int dialogFragmentHeight);
    }
}

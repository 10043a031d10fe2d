/*
 * Shows a non-cancelable spinner dialog and toggles it from a stream of booleans.
 * bindProgressDialog keeps one instance under the "progress" tag. A true value adds one if none is
 * attached, and a false value dismisses the attached one.
 */
package com.meituan.epassport.dialog;

import com.meituan.epassport.base.BaseDialogFragment;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

import com.meituan.epassport.R;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 加载进度条
 */
@Deprecated
public class ProgressDialogFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setIndeterminate(true);
        // Neither back nor an outside tap closes it, so closing is left to bindProgressDialog
        // receiving false.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.biz_dialog_loading));
        // A throwaway ProgressBar supplies the platform's indeterminate drawable. The drawable is
        // tinted blue by multiplying its colors before the dialog uses it.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
        dialog.setIndeterminateDrawable(drawable);
        return dialog;
    }


    /**
     * 连接boolean 和 {@link ProgressDialogFragment}
     *
     * @param fragmentManager {@link FragmentManager}
     * @param loadingOb       boolean
     * @return 资源关闭对象, 可以控制 loadingOb 的资源的关闭
     */
    public static Subscription bindProgressDialog(final FragmentManager fragmentManager, Observable<Boolean> loadingOb) {

        return loadingOb.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean show) {
                // Flushing pending transactions first makes a just-committed add visible to
                // findFragmentByTag, so two quick true values do not add two dialogs. The
                // FragmentManager calls here expect loadingOb to emit on the main thread.
                fragmentManager.executePendingTransactions();
                Fragment progress = fragmentManager.findFragmentByTag("progress");
                if (show) {
                    // A fragment under the tag that is not a DialogFragment is not reused; a new
                    // ProgressDialogFragment is created instead.
                    if (!(progress instanceof DialogFragment)) {
                        progress = new ProgressDialogFragment();
                    }
                    if (!progress.isAdded()) {
                        fragmentManager
                                .beginTransaction()
                                .add(progress, "progress")
                                .commit();
                    }
                } else {
                    // A false value with no dialog attached does nothing.
                    if (progress instanceof DialogFragment && progress.isAdded()) {
                        ((DialogFragment) progress).dismissAllowingStateLoss();
                    }
                }
            }
        });
    }
}

/*
 * Owns one indeterminate loading dialog created from the constructor's context. showProgress shows
 * or hides it and does nothing if it is already in the wanted state. The back key can cancel it,
 * but touches outside cannot.
 */
package com.meituan.epassport.core.error;

import android.app.ProgressDialog;
import android.content.Context;

import com.meituan.epassport.R;

public class LoadingProvider {
    private ProgressDialog progress;

    public LoadingProvider(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(context.getString(R.string.biz_dialog_loading));
    }

    public synchronized void showProgress(boolean show) {
        // 防止多次展示
        if (show && !progress.isShowing()) {
            progress.show();
        }

        // 防止多次消失
        if (!show && progress.isShowing()) {
            progress.dismiss();
        }
    }
}

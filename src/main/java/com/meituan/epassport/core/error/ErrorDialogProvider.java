/*
 * Shows the account-locked and phone-not-bound dialogs. Each method picks one of two variants from
 * AccountGlobal's service-phone flag. With a service phone, the dialog has two buttons, and the
 * right one opens the dialer prefilled with the configured business service phone. Without one,
 * the dialog has a single acknowledgment button that dismisses it. Dialogs are shown under fixed
 * tags and are skipped when the fragment manager is destroyed.
 */
package com.meituan.epassport.core.error;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.SimpleDialogFragment;

public class ErrorDialogProvider {
    public static void showErrorDialog(String errorMsg, int contentResId,
                                       FragmentManager manager, Context context) {
        // Returns silently when the manager is destroyed or there is no context, since the title
        // and content below are read from the context's resources.
        if (manager.isDestroyed() || context == null) return;
        if(AccountGlobal.INSTANCE.isServicePhone()) {
            // Read once when the dialog is built; the final local lets the click listener below
            // dial that same number.
            final String bizServicePhone
                    = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(context.getResources().getString(R.string.account_has_locked))
                    .setContent(String.format(context.getResources().getString(contentResId), bizServicePhone))
                    .setLeftBtnText("取消")
                    .setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so the
                            // user still places the call and no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri uri = Uri.parse("tel:" + bizServicePhone);
                            intent.setData(uri);
                            view.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(manager, "lockedDialog");
        } else {
            // Without a service phone, the server's error message is shown as it is.
            new SimpleDialogFragment.Builder()
                    .setTitle(context.getResources().getString(R.string.account_has_locked))
                    .setContent(errorMsg)
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        // Only the right button is labelled in this variant, so the left callback
                        // does nothing.
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {}
                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(manager, "lockedDialog");
        }
    }

    /**
     * Same two variants as showErrorDialog but with fixed texts, so no Context is needed and only
     * the manager is checked.
     */
    public static void showPhoneNoBindDialog(FragmentManager manager) {
        if (manager.isDestroyed()) return;
        if(AccountGlobal.INSTANCE.isServicePhone()) {
            final String bizServicePhone
                    = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle("尚未绑定手机号")
                    .setContent("如需找回密码请致电商服")
                    .setLeftBtnText("取消")
                    .setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri uri = Uri.parse("tel:" + bizServicePhone);
                            intent.setData(uri);
                            view.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(manager, "noPhoneBindDialog");
        } else {
            new SimpleDialogFragment.Builder()
                    .setTitle("尚未绑定手机号")
                    .setContent("尚未绑定手机号,暂时无法找回密码")
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View view, DialogFragment dialogFragment) {}
                        @Override
                        public void onRightBtnClick(View view, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(manager, "noPhoneBindDialog");
        }
    }

}

/*
 * Fragment-side version of the dialog helpers in BaseActivity. It creates a progress dialog once
 * its view exists, keeps the latest captcha dialog, and shows the no-bound-phone and
 * account-locked dialogs through the fragment manager it belongs to, with a dial button when
 * AccountGlobal has a service phone. Toasts are skipped while the fragment has no context.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;

public class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog;
    private CaptchaDialogFragment mCaptchaFragment;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is built here rather than in onCreate, so showProgress needs onViewCreated to
        // have run; a recreated view gets a fresh dialog.
        initDialog();
    }

    synchronized public void showProgress(boolean show) {
        // getActivity is null once the fragment is detached. Both that case and a finishing host
        // skip showing the dialog, but a showing dialog is still dismissed.
        if (show) {
            if (getActivity() != null && !getActivity().isFinishing() && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public Observable<String> getCaptchaObservable() {
        // An empty Observable until a captcha dialog has been shown; it completes without emitting
        // a value.
        return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
    }

    public void showCaptchaDialogFragment(int status, int eventType, String captchaId) {
        mCaptchaFragment = CaptchaDialogFragment.getInstance(status, eventType, captchaId);
        // Uses getFragmentManager, the manager holding this fragment, not its child manager; each
        // call replaces the kept captcha reference, so only the newest dialog is observed.
        getFragmentManager().beginTransaction().add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
    }

    public void showPhoneNoBindDialog() {
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            // Read once when the dialog is built and captured for the dial button.
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle("尚未绑定手机号")
                    .setContent("如需找回密码请致电商服")
                    .setLeftBtnText("取消")
                    .setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // call itself is left to the user.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            v.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "noPhoneBindDialog");
        } else {

            // Without a service phone only a dismiss button is shown, and the left callback does
            // nothing.
            new SimpleDialogFragment.Builder()
                    .setTitle("尚未绑定手机号")
                    .setContent("尚未绑定手机号,暂时无法找回密码")
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {
                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "noPhoneBindDialog");
        }
    }

    public void showErrorDialog(String _Content, int stringRes) {
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            // With a service phone the content is the stringRes format filled with that phone and
            // _Content is ignored; otherwise _Content is shown and stringRes is unused.
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.account_has_locked))
                    .setContent(String.format(getString(stringRes), servicePhone))
                    .setLeftBtnText("取消")
                    .setRightBtnText("拨打电话")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            v.getContext().startActivity(intent);
                            dialogFragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "lockedDialog");
        } else {

            new SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.account_has_locked))
                    .setContent(_Content)
                    .setRightBtnText("我知道了")
                    .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClick(View v, DialogFragment dialogFragment) {

                        }

                        @Override
                        public void onRightBtnClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "lockedDialog");
        }
    }

    private void initDialog() {
        // Built from getContext at view creation, so each new view replaces the earlier dialog; it
        // can be closed with Back but not by touching outside it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.biz_dialog_loading));
    }


    public void showToast(@StringRes int resId) {
        // Skipped while detached, when getContext is null and there is nothing to show the toast
        // on.
        if (getContext() != null) {
            ToastUtil.show(getContext(), getString(resId));
        }
    }

    public void showToast(String msg) {
        if (getContext() != null) {
            ToastUtil.show(getContext(), msg);
        }
    }

    public boolean isConnected() {
        // getContext is passed as is, so this receives null once the fragment is detached.
        return AccountUtils.isConnected(getContext());
    }
}

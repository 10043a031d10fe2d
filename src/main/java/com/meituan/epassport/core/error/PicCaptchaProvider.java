/*
 * Decides from a server error code whether a picture captcha is needed, and shows
 * PicCaptchaDialogFragment with the message, event, token and callback carried in a
 * CaptchaMessage. The usual order is isNeeded(e) to get a builder with message and flag, a check
 * of isNeeded() on that builder, setting token, event and function, build, and then one of the
 * three of overloads. Each overload adds the dialog under tag "pic" with commitAllowingStateLoss
 * and returns null when its host check fails.
 */
package com.meituan.epassport.core.error;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meituan.epassport.R;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.functions.Func1;

public class PicCaptchaProvider {

    public PicCaptchaProvider() {
    }

    /**
     * Read directly by the of methods of the outer class; the needed flag is not copied here, so
     * it can only be read on the builder.
     */
    public static class CaptchaMessage {
        String token;
        private int message;
        private int event;
        private Func1<String, Void> function;

        private CaptchaMessage(Builder builder) {
            token = builder.token;
            message = builder.message;
            event = builder.event;
            function = builder.function;
        }


        public static final class Builder {
            private String token;
            @StringRes
            private int message;
            private int event;
            private Func1<String, Void> function;
            /**
             * Set by isNeeded(ServerException); callers test it before building.
             */
            boolean needed;

            public boolean isNeeded() {
                return needed;
            }

            public String getToken() {
                return token;
            }


            public PicCaptchaProvider.CaptchaMessage.Builder token(String val) {
                token = val;
                return this;
            }

            public PicCaptchaProvider.CaptchaMessage.Builder needed(boolean needed) {
                this.needed = needed;
                return this;
            }

            public PicCaptchaProvider.CaptchaMessage.Builder message(int val) {
                message = val;
                return this;
            }


            public PicCaptchaProvider.CaptchaMessage.Builder event(int val) {
                event = val;
                return this;
            }

            public PicCaptchaProvider.CaptchaMessage.Builder function(Func1<String, Void> val) {
                function = val;
                return this;
            }

            /**
             * If no token was set, the dialog makes no image request and shows no captcha picture.
             */
            public PicCaptchaProvider.CaptchaMessage build() {
                return new PicCaptchaProvider.CaptchaMessage(this);
            }
        }
    }

    @MainThread
    public static PicCaptchaDialogFragment of(@NonNull FragmentActivity activity, final CaptchaMessage captcha) {
        PicCaptchaDialogFragment captchaFragment = null;
        // Returns null when the activity has no application object, so callers must handle a null
        // result.
        if (null != activity.getApplication()) {

            captchaFragment = PicCaptchaDialogFragment.getInstance(captcha.message, captcha.event, captcha.token)
                    .withFunc(captcha.function);
            FragmentManager fm = activity.getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            // commitAllowingStateLoss does not throw when the activity state is already saved,
            // unlike commit, but the add may then be lost on restore. Nothing looks up the tag
            // first, so each call adds another dialog.
            ft.add(captchaFragment, "pic").commitAllowingStateLoss();
        }
        return captchaFragment;
    }

    @MainThread
    public static PicCaptchaDialogFragment of(@NonNull Fragment parent, final CaptchaMessage captcha) {
        PicCaptchaDialogFragment captchaFragment = null;
        if (null != parent.getActivity() && null != parent.getActivity().getApplication()) {

            captchaFragment = PicCaptchaDialogFragment.getInstance(captcha.message, captcha.event, captcha.token)
                    .withFunc(captcha.function);

            // The child fragment manager ties the dialog to the parent fragment instead of to the
            // activity.
            FragmentManager fm = parent.getChildFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(captchaFragment, "pic").commitAllowingStateLoss();
        }
        return captchaFragment;
    }

    @MainThread
    public static PicCaptchaDialogFragment of(FragmentManager manager, final CaptchaMessage captcha) {
        PicCaptchaDialogFragment captchaFragment = null;
        // A null or destroyed manager gives null and adds nothing.
        if (null != manager && !manager.isDestroyed()) {

            captchaFragment = PicCaptchaDialogFragment.getInstance(captcha.message, captcha.event, captcha.token)
                    .withFunc(captcha.function);


            FragmentTransaction ft = manager.beginTransaction();
            ft.add(captchaFragment, "pic").commitAllowingStateLoss();
        }
        return captchaFragment;
    }

    /**
     * Maps the error code to a message and a needed flag. For example, code 2003 sets
     * biz_passport_captcha_error and true, while any other code, such as 9999, sets no message (it
     * stays 0) and false.
     */
    public static CaptchaMessage.Builder isNeeded(ServerException e) {

        CaptchaMessage.Builder builder = new CaptchaMessage.Builder();
        boolean needCaptcha = false;
        switch (e.code) {

            case 2001:
                builder.message(R.string.biz_account_safety_verify_click);
                needCaptcha = true;
                break;
            case 2003:
            case 2004:
                builder.message(R.string.biz_passport_captcha_error);
                needCaptcha = true;
                break;
            default:
                break;
        }

        // The builder is returned unbuilt so the caller can add the token, event and callback.
        return builder.needed(needCaptcha);

    }
}

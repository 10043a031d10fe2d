/*
 * Starts Yoda verification for a request code, passes the response to a caller's callback, and
 * sets which network environment Yoda reports. isNeedYoda turns a server error into a builder with
 * a flag and a request code; the caller adds fun2, builds, and calls of. The two environment
 * methods each register a new NetEnvHook with YodaPlugins.
 */
package com.meituan.epassport.core.error;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.network.EnvInfoHelper;
import com.meituan.epassport.network.errorhanding.ServerException;

import rx.functions.Func2;

public class YodaVerificationProvider {

    /**
     * fun2 must be non-null, or the response callback throws. Only onYodaResponse reaches the
     * caller; the error and cancel callbacks do nothing.
     */
    public static void of(FragmentActivity activity, final YodaMessage message) throws Exception {

        YodaConfirm yodaConfirm = YodaConfirm.getInstance(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                message.fun2.call(requestCode, responseCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {

            }

            @Override
            public void onCancel(String requestCode) {

            }

        });
        // Verification runs for the request code taken from the server error.
        yodaConfirm.startConfirm(message.getRequestCode());
    }


    public static final class YodaMessage {
        private boolean needYoda;
        private Func2<String, String, Void> fun2;
        private String requestCode;

        private YodaMessage(Builder builder) {
            fun2 = builder.fun2;
            requestCode = builder.requestCode;
        }

        public boolean isNeedYoda() {
            return needYoda;
        }

        public Func2<String, String, Void> getFun2() {
            return fun2;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public static final class Builder {
            private boolean needYoda;
            private Func2<String, String, Void> fun2;
            private String requestCode;

            /**
             * Callers read the flag here, on the builder returned by isNeedYoda.
             */
            public boolean isNeedYoda() {
                return needYoda;
            }

            public Builder fun2(Func2<String, String, Void> val) {
                fun2 = val;
                return this;
            }

            public Builder requestCode(String val) {
                requestCode = val;
                return this;
            }

            public Builder needYoda(boolean val) {
                needYoda = val;
                return this;
            }

            public YodaMessage build() {
                return new YodaMessage(this);
            }
        }
    }


    /**
     * Only six codes can need Yoda, and only when the error carries a nonempty request code. For
     * example, code 2010 with a request code gives true plus that code. The same code with an
     * empty request code leaves the default false, and any other code sets false explicitly.
     */
    public static YodaMessage.Builder isNeedYoda(ServerException serverException) {

        YodaMessage.Builder builder = new YodaMessage.Builder();
        switch (serverException.code) {

            case 2001:
            case 2003:
            case 2004:
            case 2010:
            case 2017:
            case 2019:
                if (!TextUtils.isEmpty(serverException.getRequestCode())) {
                    builder.needYoda(true);
                    builder.requestCode(serverException.getRequestCode());
                }
                break;
            default:
                builder.needYoda(false);
                break;
        }
        return builder;
    }

    public static void switchBetaEnv(final boolean beta) {
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                // The hook captures beta, so each call registers a hook that keeps its own fixed
                // answer.
                return beta ? 4 : 1;
            }
        });
    }

    public static void setYodaEnv(final int envType) {

        // An index outside the array falls back to 0; for example, -1 or yodaEnvArr.length both
        // become 0. This keeps the lookup in getNetEnv within bounds for any nonempty array.
        final int yodaEnv = (envType >= 0 && envType < EnvInfoHelper.yodaEnvArr.length) ? envType : 0;

        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                // The array element is read each time the hook is called, not when the hook is
                // registered.
                return EnvInfoHelper.yodaEnvArr[yodaEnv];
            }
        });
    }

}

/*
 * Does the work behind EpassportSDKV2 as a lazily created singleton. It passes the login hook on
 * to EpassportPlugins, clears the persisted user before starting a custom login activity, and
 * registers YodaPlugins hooks that supply the fingerprint and a dev network environment.
 */
package com.meituan.epassport;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.plugins.callbacks.EpassportAccountLoginHook;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.utils.BizPersistUtil;

/**
 * EpassportSDKV2的代理调用类
 */
public class V2SdkDelegate {
    public static Context application;
    private static volatile V2SdkDelegate sInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked fast path see a fully built
     * instance, and the second null check inside the lock stops two threads that both saw null
     * from creating two instances.
     */
    public static V2SdkDelegate getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (V2SdkDelegate.class) {
            if (sInstance == null) {
                sInstance = new V2SdkDelegate();
            }
        }
        return sInstance;
    }

    void registerLoginHook(EpassportAccountLoginHook accountLoginHook) {
        // A null hook is ignored, so whatever hook was registered before stays in place.
        if (accountLoginHook != null) {
            EpassportPlugins.getInstance().registerEpassportLoginHook(accountLoginHook);
        }
    }

    void unregisterLoginHook() {
        EpassportPlugins.getInstance().unregisterEpassportLoginHook();
    }

    void execCustomLogin(Context context, Class<? extends FragmentActivity> loginActivityClass, int flag) throws EpassportException {
        if (context == null) {
            throw new EpassportException(null, "context cannot be null.");
        }
        BizPersistUtil.clearUser(context);
        Intent intent = new Intent(context, loginActivityClass);
        // -1 means no extra flags; any other value, including 0, is added as given.
        if (flag != -1) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    void registerYodaPlugins() {
        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook() {
            @Override
            public String requestfingerPrint() {
                // Read on each request, so the fingerprint comes from the account params current
                // at that moment.
                return AccountGlobal.INSTANCE.getAccountParams().getFingerPrint();
            }
        });
    }

    public void setDevEnv() {
        BizHostInterceptor.HOST = "api.dev-account.example";
        BizHostInterceptor.SCHEME = "http";
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                return 3;
            }
        });
    }
}

/*
 * Exposes static login entry points: registering and removing the login hook and the custom login
 * go through the V2SdkDelegate singleton, while execLogin builds and starts the login intent
 * itself.
 */
package com.meituan.epassport;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.plugins.callbacks.EpassportAccountLoginHook;

/**
 * 账户v2相关的API
 */
public class EpassportSDKV2 {

    //==============================login=====================================

    /**
     * 注册 epassport登陆相关的hook
     */
    @MainThread
    public static void registerLoginHook(EpassportAccountLoginHook accountLoginHook) {
        V2SdkDelegate.getInstance().registerLoginHook(accountLoginHook);
    }

    /**
     * 反注册 epassport登陆相关的hook
     */
    @MainThread
    public static void unregisterLoginHook() {
        V2SdkDelegate.getInstance().unregisterLoginHook();
    }

    /**
     * 清除用户信息后进入登录界面,配合registerLoginHook使用
     */
    @MainThread
    public static void execCustomLogin(Context context, Class<? extends FragmentActivity> loginActivityClass, int flag) throws EpassportException {
        // Throws EpassportException when context is null; otherwise the stored user is cleared
        // before launch, and a flag of -1 adds no intent flags.
        V2SdkDelegate.getInstance().execCustomLogin(context, loginActivityClass, flag);
    }

    /**
     * 进入登录界面
     */
    @MainThread
    public static void execLogin(Context context, Class<? extends FragmentActivity> loginActivityClass) {
        if (context == null) {
            throw new RuntimeException(" context cannot be null.");
        }
        Intent intent = new Intent(context, loginActivityClass);
        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task and finishes
        // every activity already in that task, so Back cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}

/*
 * Holds one replaceable hook for each of six flows (login, multi-account list, sign-up, account
 * verification, mobile login and mobile sign-up) in AtomicReference fields shared by every caller
 * of the singleton. Each getter lazily installs a default hook when its slot is empty. Every
 * register method except the login one keeps the first hook and ignores later ones. A getter
 * called before registration therefore fills the slot, and a later register is rejected until
 * unregister clears it.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.utils.EpassportPrint;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 获取Hook相关的管控处理类，单例
 *
 */

public final class EpassportPlugins {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final EpassportPlugins INSTANCE = new EpassportPlugins();
    private final String TAG = "EpassportPlugins";
    //登录Hook
    private final AtomicReference<EpassportAccountLoginHook> epassportLoginHook;
    //帐号=>多账号列表主界面
    private final AtomicReference<EpassportAccountAddHook> epassportAccountaddHook;
    //注册
    private final AtomicReference<EpassportSignUpHook> epassportSignUpHook;
    //忘记密码 => 验证账号
    private final AtomicReference<EpassportVerifyUserHook> epassportVerifyAccountHook;
    //本机号码登录
    private final AtomicReference<EpassportMobileLoginHook> epassportMobileLoginHook;
    //本机登录注册
    private final AtomicReference<EpassportMobileSignUpHook> epassportMobileSignUpHook;

    /**
     * Every slot starts empty, so the first getter call for a flow installs that flow's default
     * hook.
     */
    public EpassportPlugins() {
        //登录的hook
        epassportLoginHook = new AtomicReference<>();
        // 帐号=>多账号列表主界面
        epassportAccountaddHook = new AtomicReference<>();
        // 注册
        epassportSignUpHook = new AtomicReference<>();
        // 忘记密码 => 验证账号
        epassportVerifyAccountHook = new AtomicReference<>();
        // 本机号码登录
        epassportMobileLoginHook = new AtomicReference<>();
        // 本机号码登录注册
        epassportMobileSignUpHook = new AtomicReference<>();
    }

    public static EpassportPlugins getInstance() {
        return INSTANCE;
    }

    /// 登录Hook -----  start
    public void registerEpassportLoginHook(EpassportAccountLoginHook impl) {
        // Login registration overwrites unconditionally, so the last registered hook wins, even
        // over a default installed by the getter.
        epassportLoginHook.set(impl);
    }

    public void unregisterEpassportLoginHook() {
        // Clearing the slot means the next getter call installs a fresh DefaultLoginHook.
        epassportLoginHook.set(null);
    }

    public EpassportAccountLoginHook getEpassportAccountLoginHook() {
        if (epassportLoginHook.get() == null) {
            // compareAndSet ensures that when two threads race, only one default is stored, and
            // both threads then read that same stored hook.
            epassportLoginHook.compareAndSet(null, new DefaultLoginHook());
        }
        return epassportLoginHook.get();
    }


    // 帐号=>多账号列表主界面 ------ start
    public void registerEpassportAccountaddHook(EpassportAccountAddHook impl) {
        // Succeeds only while the slot is empty; a second registration, or one made after the
        // getter installed a default, leaves the current hook in place and only logs it.
        if (!epassportAccountaddHook.compareAndSet(null, impl)) {
            EpassportPrint.d(TAG, "重复注册" + epassportAccountaddHook.get());
        }
    }

    public void unregisterEpassportAccountaddHook() {
        epassportAccountaddHook.set(null);
    }

    /**
     * Returns the registered hook, or a plain EpassportAccountAddHook created on first use.
     */
    public EpassportAccountAddHook getEpassportAccountaddHook() {
        if (epassportAccountaddHook.get() == null) {
            epassportAccountaddHook.compareAndSet(null, new EpassportAccountAddHook());
        }
        return epassportAccountaddHook.get();
    }

    // // 注册 ----- start
    public void registerEpassportSignUpHook(EpassportSignUpHook impl) {
        if (!epassportSignUpHook.compareAndSet(null, impl)) {
            EpassportPrint.d(TAG, "重复注册" + epassportSignUpHook.get());
        }
    }

    public void unregisterEpassportSignUpHook() {
        epassportSignUpHook.set(null);
    }

    /**
     * Returns the registered sign-up hook, or a base EpassportSignUpHook created on first use.
     */
    public EpassportSignUpHook getEpassportSignUpHook() {
        if (epassportSignUpHook.get() == null) {
            epassportSignUpHook.compareAndSet(null, new EpassportSignUpHook());
        }
        return epassportSignUpHook.get();
    }

    // // 忘记密码 => 验证账号
    public void registerEpassportVerifyUserHook(EpassportVerifyUserHook impl) {
        if (!epassportVerifyAccountHook.compareAndSet(null, impl)) {
            EpassportPrint.d(TAG, "重复注册" + epassportVerifyAccountHook.get());
        }
    }

    public void unregisterEpassportVerifyUserHook() {
        epassportVerifyAccountHook.set(null);
    }

    /**
     * Returns the registered verification hook, or a base EpassportVerifyUserHook, which shows
     * toasts, created on first use.
     */
    public EpassportVerifyUserHook getEpassportVerifyUserHook() {
        if (epassportVerifyAccountHook.get() == null) {
            epassportVerifyAccountHook.compareAndSet(null, new EpassportVerifyUserHook());
        }
        return epassportVerifyAccountHook.get();
    }

    // // 本机号码登录 ------ start
    public void registerEpassportMobileLoginHook(EpassportMobileLoginHook impl) {
        if (!epassportMobileLoginHook.compareAndSet(null, impl)) {
            EpassportPrint.d(TAG, "重复注册" + epassportMobileLoginHook);
        }
    }

    public void unregisterEpassportMobileLoginHook() {
        epassportMobileLoginHook.set(null);
    }

    /**
     * Returns the registered mobile login hook, or a base EpassportMobileLoginHook created on
     * first use.
     */
    public EpassportMobileLoginHook getEpassportMobileLoginHook() {
        if (epassportMobileLoginHook.get() == null) {
            epassportMobileLoginHook.compareAndSet(null, new EpassportMobileLoginHook());
        }
        return epassportMobileLoginHook.get();
    }

    // // 本机号码登录注册 ------ start
    public void registerEpassportMobileSignUpHook(EpassportMobileSignUpHook impl) {
        if (!epassportMobileSignUpHook.compareAndSet(null, impl)) {
            EpassportPrint.d(TAG, "重复注册" + epassportMobileSignUpHook);
        }
    }

    public void unregisterEpassportMobileSignUpHook() {
        epassportMobileSignUpHook.set(null);
    }

    /**
     * Returns the registered mobile sign-up hook, or the toast-only base hook created on first
     * use.
     */
    public EpassportMobileSignUpHook getEpassportMobileSignUpHook() {
        if (epassportMobileSignUpHook.get() == null) {
            epassportMobileSignUpHook.compareAndSet(null, new EpassportMobileSignUpHook());
        }
        return epassportMobileSignUpHook.get();
    }


}

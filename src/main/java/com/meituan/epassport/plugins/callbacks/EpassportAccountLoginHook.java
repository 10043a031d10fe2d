/*
 * Defines the callbacks the account login flow calls. Subclasses must handle login success and
 * failure. The clicks, the forgot-tenant, account and password links, field creation and the
 * password eye callbacks all default to doing nothing. onShowInputingPassword answers false unless
 * it is overridden.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.modules.login.model.User;

/**
 * EpassportAccountLoginHook 帐号登录回调钩子处理
 *
 */

public abstract class EpassportAccountLoginHook {

    public abstract void onLoginSuccess(FragmentActivity activity, User user);

    public abstract void onLoginFailure(FragmentActivity activity, EpassportException e);

    public void onWaimaiSignUpClickHook(FragmentActivity activity) {
    }

    public void onTenantForgetClick(@Nullable FragmentActivity activity) {
    }

    public void onAccountForgetClick(@Nullable FragmentActivity activity) {
    }

    public void onPasswordForgetClick(@Nullable FragmentActivity activity) {
    }

    public void onEditTextClick(FragmentActivity activity, EditText currentEditText) {
    }

    /**
     * Receives the created fields as one varargs array, which can hold any number of EditText.
     */
    public void onEditTextCreatedHook(FragmentActivity activity, EditText... editTexts) {
    }

    public void onPerformClick(Button button) {

    }


    /**
     * onPasswordEyeClick  点击密码可见性眼睛图标时回调
     *
     * @param activity 界面
     */
    public void onPasswordEyeClick(FragmentActivity activity) {

    }

    /**
     * The base answer is false, so a subclass must override this to return true.
     */
    public boolean onShowInputingPassword() {
        return false;
    }
}

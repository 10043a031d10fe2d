/*
 * Default hook for the forgot-password account and phone verification steps: each result shows a
 * toast, and onSetBehaviorMark writes an int into an Intent's extras.
 */
package com.meituan.epassport.plugins.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.ToastUtil;

/**
 * EpassportVerifyUserHook : 忘记密码 => 验证账号 hook
 *
 *
 */

public class EpassportVerifyUserHook {

    public void onAccountVerifySuccess(FragmentActivity activity, User user) {
        ToastUtil.show(activity, "账号验证成功");
    }

    public void onAccountVerifyFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtil.show(activity, "账号验证失败");
    }

    public void onMobileVerifySuccess(FragmentActivity activity, User user) {
        ToastUtil.show(activity, "手机号验证成功");
    }

    public void onMobileVerifyFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtil.show(activity, "手机号验证失败");
    }

    /**
     * Wraps the mark in a new Bundle under the key "Behavior" and merges it into the intent's
     * extras, replacing any earlier "Behavior" value.
     */
    public void onSetBehaviorMark(Intent intent,int behaviorMark){
        Bundle bundle = new Bundle();
        bundle.putInt("Behavior",behaviorMark);
        intent.putExtras(bundle);
    }
}

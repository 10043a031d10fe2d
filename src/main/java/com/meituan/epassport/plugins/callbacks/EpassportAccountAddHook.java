/*
 * Default callbacks for adding an account; each shows one fixed toast, whatever the user or error
 * passed in.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.ToastUtil;

/**
 * EpassportAccountAddHook : 添加帐号回调
 *
 */

public class EpassportAccountAddHook {

    public void onSuccess(FragmentActivity activity, User user) {
        ToastUtil.show(activity, "添加帐号成功");
    }

    /**
     * The throwable's message is not shown.
     */
    public void onFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtil.show(activity, "添加帐号失败");
    }
}

package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.ToastUtil;

/**
 * EpassportSignUpHook : 注册Hook
 *
 */

public class EpassportSignUpHook {

    /**
     * The default reaction is only a toast; register a subclass through EpassportPlugins to
     * replace it.
     */
    public void onSuccess(FragmentActivity activity, User user) {
        ToastUtil.show(activity, "注册成功");
    }

    public void onFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtil.show(activity, "注册失败");
    }

    /**
     * Lets the app set its own text on the commit button; the default keeps the layout's text.
     */
    public void onChangeButtonText(Button button) {
    }
}

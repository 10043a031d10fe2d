/*
 * Supplies a login hook whose success and failure callbacks do nothing; EpassportPlugins installs
 * it when no other login hook has been registered.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.modules.login.model.User;

/**
 * 默认的空操作，接入业务方可以自己实现相关Hook
 *
 */

public class DefaultLoginHook extends EpassportAccountLoginHook {
    @Override
    public void onLoginSuccess(FragmentActivity activity, User user) {

    }

    @Override
    public void onLoginFailure(FragmentActivity activity, EpassportException e) {

    }
}

package com.meituan.epassport.core.extra;

import android.content.Context;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.BizPersistUtil;

/**
 * Where the v2 screens keep the signed-in user: the same store as the v1 screens.
 */
public class StoreDelegate {

    public static void saveUserInfo(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        BizPersistUtil.saveAccountInfo(context, user);
    }
}

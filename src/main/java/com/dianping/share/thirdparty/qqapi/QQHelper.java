package com.dianping.share.thirdparty.qqapi;

import android.content.Context;

public class QQHelper {

    // QQ counts as supported when its package is installed
    public static boolean isSupportQQ(Context mContext) {
        // getPackageInfo throws when the package is absent; any exception is taken to mean
        // unsupported.
        try {
            mContext.getPackageManager().getPackageInfo("com.tencent.mobileqq",
                    0);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

}

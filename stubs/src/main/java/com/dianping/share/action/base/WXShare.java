// Stand-in for the share module's 微信好友 share: the WeChat SDK is not in the build, so WeChat counts as not
// installed; the user is told so and nothing is sent.
package com.dianping.share.action.base;

import android.content.Context;
import android.widget.Toast;

import com.dianping.share.model.ShareHolder;

public class WXShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        return notInstalled(context);
    }

    /** Tells the user that WeChat is not installed; false. */
    static boolean notInstalled(Context context) {
        Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
        return false;
    }
}

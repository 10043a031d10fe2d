// Stand-in for the share module's 微信朋友圈 share: the WeChat SDK is not in the build, so WeChat counts as not
// installed; the user is told so and nothing is sent.
package com.dianping.share.action.base;

import android.content.Context;

import com.dianping.share.model.ShareHolder;

public class WXQShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        return WXShare.notInstalled(context);
    }
}

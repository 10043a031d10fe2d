// Stand-in for the share module's 微信好友 share: the WeChat SDK is not in the build, so nothing is sent.
package com.dianping.share.action.base;

import android.content.Context;

import com.dianping.share.model.ShareHolder;

public class WXShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        return false;
    }
}

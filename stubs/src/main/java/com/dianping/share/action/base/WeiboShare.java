// Stand-in for the share module's 新浪微博 share: the Weibo SDK is not in the build, so Weibo counts as not installed;
// the user is told so (SinaHelper) and nothing is sent.
package com.dianping.share.action.base;

import android.content.Context;

import com.dianping.share.model.ShareHolder;
import com.dianping.share.thirdparty.sinaapi.SinaHelper;

public class WeiboShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        SinaHelper.isWeiboAppInstalled(context, true);
        return false;
    }
}

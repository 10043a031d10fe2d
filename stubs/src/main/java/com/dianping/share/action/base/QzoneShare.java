// Stand-in for the share module's QQ空间 share: the QQ SDK is not in the build, so nothing is sent.
package com.dianping.share.action.base;

import android.content.Context;

import com.dianping.share.model.ShareHolder;

public class QzoneShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        return false;
    }
}

// Stand-in for the KNB container's default white list: every web or local page may use the bridge.
package com.sankuai.meituan.android.knb.impl;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBWebManager;

public class DefaultWhiteSetImpl implements KNBWebManager.IWhiteSet {

    @Override
    public boolean isInWhiteList(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"));
    }
}

/*
 * Loads a Picasso JavaScript file as a string for the IM views. In local mode it reads from the
 * app assets first and falls back to the JS file cache for the IM group; otherwise it reads only
 * from the cache.
 */
package com.dianping.parrot.kit.utils;

import android.text.TextUtils;

import com.dianping.jsfilecache.MTAJSFileCacheManager;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.picasso.PicassoUtils;

public class PicassoJsHelper {

    public static String getJsFile(String jsName) {
        String result = "";
        if (BellKit.getInstance().isLocal) {
            String fileName = jsName;
            // Only the last path segment names the asset, so "im/chat.js" looks up "chat.js",
            // while the cache fallback still uses the full name.
            if (jsName.contains("/")) {
                String[] lists = jsName.split("/");
                fileName = lists[lists.length - 1];
            }
            result = PicassoUtils.getFromAssets(BellKit.context, new String[]{fileName});
            if (TextUtils.isEmpty(result)) {
                result = MTAJSFileCacheManager.getInstance().getJSStringByName(BellKit.IM_PICASSO_GROUP, jsName, null);
            }
        } else {
            result = MTAJSFileCacheManager.getInstance().getJSStringByName(BellKit.IM_PICASSO_GROUP, jsName, null);
        }
        return result;
    }
}

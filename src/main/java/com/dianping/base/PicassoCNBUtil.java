/*
 * Registers the "@dp/cnb" JS bundle as the text of the cnb.js asset followed by a statement that
 * assigns the given user agent to temp.navigator.userAgent.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.PicassoControllerUtils;

public class PicassoCNBUtil {

    public static void initPicassoCNB(Context context,String userAgent) {
        String cnbUA = "temp.navigator.userAgent = '" + userAgent + "';";
        PicassoControllerUtils.registerJSBundle("@dp/cnb", PicassoUtils.readAssetFile(context, "cnb.js") + cnbUA);
    }
}

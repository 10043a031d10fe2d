/*
 * Sets up the Picasso runtime in one static call: it registers the "@dp/cnb" bundle with the user
 * agent, then the "@dp/knb" asset bundle, then view creators under keys 2 and 100.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.PicassoControllerUtils;

public class PicassoBaseUtil {
    public static void initPicasso(Context context,String userAgent) {
        PicassoCNBUtil.initPicassoCNB(context, userAgent);
        PicassoControllerUtils.registerJSBundle("@dp/knb", PicassoUtils.readAssetFile(context, "KNBExternal-bundle.js"));
        PicassoManager.addCreator(2, new PicassoImageViewWrapper());
        PicassoManager.addCreator(100, new PicassoViewPagerWrapper());
    }

}

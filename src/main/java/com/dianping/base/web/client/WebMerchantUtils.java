/*
 * Initialises the web containers for the merchant app and registers its extra JavaScript handlers.
 * initTitans runs the shared WebBaseUtils setup with MerWebEnvironment, then the titansx setup
 * with the app's version name, both using one MerchantJSBPerformer. Only then does it add the
 * merchant handlers, so they are registered after the base ones.
 */
package com.dianping.base.web.client;

import com.dianping.app.Environment;
import com.dianping.base.web.js.CheckDealJsHandler;
import com.dianping.base.web.js.EditPhotoJsHandler;
import com.dianping.base.web.js.GetPrintDeviceJsHandler;
import com.dianping.base.web.js.MerchantJSBPerformer;
import com.dianping.base.web.js.PrintJsHandler;
import com.dianping.base.web.js.SelectTabJsHandler;
import com.dianping.base.web.js.SetBadgeJshandler;
import com.dianping.base.web.js.SetFilterTitleBarJsHandler;
import com.dianping.base.web.js.UploadImageJsHandler;
import com.dianping.base.web.js.UploadVideoJsHandler;
import com.dianping.titansadapter.TitansWebManager;

public class WebMerchantUtils {

    public static void initTitans() {
        MerchantJSBPerformer jsbPerformer = new MerchantJSBPerformer();
        // "dp" and 3 are passed through as the request field name and alias that
        // KNBWebManager.init takes.
        WebBaseUtils.initTitans("dp", 3, jsbPerformer, new MerWebEnvironment());
        String version = Environment.versionName();
        TitansWebManager.initialTitansx("dp", "com.dianping.merchant.mobile", version, jsbPerformer); //titansx
        registerJsHandler();
    }

    private static void registerJsHandler() {
        // Each goes through WebBaseUtils.registerJsHandler, so e.g. "print" is reachable as both
        // "print" and "dpmerchant.print".
        WebBaseUtils.registerJsHandler("setFilterTitleBar", SetFilterTitleBarJsHandler.class);
        WebBaseUtils.registerJsHandler("uploadImage", UploadImageJsHandler.class);
        WebBaseUtils.registerJsHandler("getPrintDevice", GetPrintDeviceJsHandler.class);
        WebBaseUtils.registerJsHandler("print", PrintJsHandler.class);
        WebBaseUtils.registerJsHandler("editPhoto", EditPhotoJsHandler.class);
        WebBaseUtils.registerJsHandler("selectTab", SelectTabJsHandler.class);
        WebBaseUtils.registerJsHandler("setBadge", SetBadgeJshandler.class);
        WebBaseUtils.registerJsHandler("checkDeal", CheckDealJsHandler.class);
        WebBaseUtils.registerJsHandler("uploadMedia", UploadVideoJsHandler.class);
    }
}

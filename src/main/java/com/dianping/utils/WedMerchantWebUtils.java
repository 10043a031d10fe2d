/*
 * Sets up the web container with this app's bridge performer, then binds JS method names to the
 * native handler classes that serve them.
 */
package com.dianping.utils;

import com.dianping.base.web.client.WebBaseUtils;
import com.dianping.base.web.js.CheckDealJsHandler;
import com.dianping.base.web.js.EditPhotoJsHandler;
import com.dianping.base.web.js.GetPrintDeviceJsHandler;
import com.dianping.base.web.js.PrintJsHandler;
import com.dianping.base.web.js.SelectTabJsHandler;
import com.dianping.base.web.js.SetBadgeJshandler;
import com.dianping.base.web.js.SetFilterTitleBarJsHandler;
import com.dianping.base.web.js.UploadImageJsHandler;
import com.dianping.base.web.js.UploadVideoJsHandler;

public class WedMerchantWebUtils {
    public static void initTitans(){
        // Container setup comes first and handler registration follows. The string and number
        // arguments are passed through as given.
        WebBaseUtils.initTitans("6", 6, new WedMerchantJSBPerformer());
        registerJsHandler();
    }

    /**
     * Each call maps the JS-side name to its handler class. Names need not match class names:
     * uploadMedia is served by UploadVideoJsHandler.
     */
    private static void registerJsHandler() {
        WebBaseUtils.registerJsHandler("setFilterTitleBar", SetFilterTitleBarJsHandler.class);
        WebBaseUtils.registerJsHandler("uploadImage", UploadImageJsHandler.class);
        WebBaseUtils.registerJsHandler("getPrintDevice", GetPrintDeviceJsHandler.class);
        WebBaseUtils.registerJsHandler("print", PrintJsHandler.class);
        WebBaseUtils.registerJsHandler("editPhoto", EditPhotoJsHandler.class);
        WebBaseUtils.registerJsHandler("selectTab",SelectTabJsHandler.class);
        WebBaseUtils.registerJsHandler("setBadge",SetBadgeJshandler.class);
        WebBaseUtils.registerJsHandler("checkDeal",CheckDealJsHandler.class);
        WebBaseUtils.registerJsHandler("uploadMedia",UploadVideoJsHandler.class);
    }
}

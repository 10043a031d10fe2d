/*
 * Static shortcuts that forward bridge module and JS bundle registration to the JS engine
 * singleton and to JSBundleManager.
 */
package com.dianping.picassocontroller;

import android.content.Context;

import com.dianping.picassocontroller.jse.SingletonJSEngine;

public class PicassoControllerUtils {
    @Deprecated
    public static void registerBridgeModule(Context contex, Class clz) {
        SingletonJSEngine.instance(contex).registerModuleClass(clz);
    }

    @Deprecated
    public static void registerJSBundle(Context context, String moduleName, String jsBundle) {
        // The Context argument is ignored; this overload only forwards to the two-argument form.
        registerJSBundle(moduleName, jsBundle);
    }

    public static void registerJSBundle(String moduleName, String jsBundle) {
        JSBundleManager.registerJSBundle(moduleName, jsBundle);
    }

}

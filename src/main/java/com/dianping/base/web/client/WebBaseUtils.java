/*
 * Sets up the KNB web container and registers the JavaScript bridge handlers it can dispatch, plus
 * a helper that turns an image Uri into a file path. initTitans initialises KNBWebManager and then
 * calls registerJsHandler, which registers the base list, then the groups in overTitansJsHandle
 * and replaceJsHandle, then lxlog. Each handler is registered under its plain name and again under
 * the dpmerchant. prefix, after both names are written into JsHandlerFactory's METHOD_CLASS_MAP by
 * reflection.
 */
package com.dianping.base.web.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.web.js.CacheJsHandler;
import com.dianping.base.web.js.CancelUploadImageJsHandler;
import com.dianping.base.web.js.CopyToClipboardJsHandler;
import com.dianping.base.web.js.CropImageJsHandler;
import com.dianping.base.web.js.DatePickerJsHandler;
import com.dianping.base.web.js.DeletCalenderEventJsHandler;
import com.dianping.base.web.js.GetActionSheetJsHandler;
import com.dianping.base.web.js.GetAppInfoJsHandler;
import com.dianping.base.web.js.GetContactListJsHandler;
import com.dianping.base.web.js.GetReplyLayoutJsHandler;
import com.dianping.base.web.js.GetRequestIdJsHandler;
import com.dianping.base.web.js.GetWebViewCaptureJsHandler;
import com.dianping.base.web.js.GetWifiInfoJsHandler;
import com.dianping.base.web.js.MapiJsHandler;
import com.dianping.base.web.js.MenuTitleJsHandler;
import com.dianping.base.web.js.PickContactJsHandler;
import com.dianping.base.web.js.PreviewImageJsHandle;
import com.dianping.base.web.js.QueryCalenderEventJsHandler;
import com.dianping.base.web.js.ScanQRCodeJsHandler;
import com.dianping.base.web.js.SetCalenderEventJsHandler;
import com.dianping.base.web.js.SetSegmentsJsHandler;
import com.dianping.base.web.js.ShowImageListJsHandle;
import com.dianping.base.web.js.StopMusicJsHandler;
import com.dianping.base.web.js.ToastJsHandler;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.ConfirmJsHandler;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansadapter.js.GetCityInfoJsHandler;
import com.dianping.titansadapter.js.GetFingerprintJsHandler;
import com.meituan.android.common.statistics.mock.StatisticsJsHandler;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import java.lang.reflect.Field;
import java.util.HashMap;

public class WebBaseUtils {

    /**
     * Prefix for the second name that each handler is registered under.
     */
    public static final String MERCHANT_JS_HEADER = "dpmerchant.";

    /**
     * uriImage must be non-null; for schemes other than file and content, and when a content query
     * yields no cursor or no row, the Uri's own path is returned.
     */
    public static String getPathFromUri(Context context, Uri uriImage) {
        String scheme = uriImage.getScheme();
        String path = uriImage.getPath();
        if ("file".equals(scheme)) { // 文件类型
            // For file Uris the decoded scheme-specific part is used in place of getPath().
            path = uriImage.getSchemeSpecificPart();
        } else if ("content".equals(scheme)) {// 内容提供者类型
            // Reads the first row of the media DATA column, which holds a file path, and closes
            // the cursor whether or not a row was found.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uriImage, filePathColumn, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }

    public static void initTitans(String requestFieldName, int alias, @NonNull AbstractJSBPerformer jsbPerformer) {
        // Uses a plain WebBaseEnvironment, so the URI, performance token and app id it reports are
        // empty.
        initTitans(requestFieldName, alias, jsbPerformer, new WebBaseEnvironment());
    }

    public static void initTitans(String requestFieldName, int alias, @NonNull AbstractJSBPerformer jsbPerformer, KNBWebManager.IEnvironment environment) {
        // The application context is taken from the app singleton, so callers need not pass one.
        Context context = DPApplication.instance().getApplicationContext();
        KNBWebManager.init(context, new DefaultWhiteSetImpl(), new KNBWebManager.ISetting() {
            @Override
            public boolean isDebug() {
                return Environment.isDebug();
            }

            @Override
            public int getWebTimeout() {
                return 25000;
            }
        }, jsbPerformer, requestFieldName, alias, environment);

        // Registration runs after KNBWebManager.init in the same call, so a single initTitans call
        // both sets up the container and fills the handler table.
        registerJsHandler();
    }

    public static void registerJsHandler() {
        registerJsHandler("menuTitle", MenuTitleJsHandler.class);
        registerJsHandler("datePicker", DatePickerJsHandler.class);
        // The four cache actions map to the same handler class under different names.
        registerJsHandler("cacheSave", CacheJsHandler.class);
        registerJsHandler("cacheLoad", CacheJsHandler.class);
        registerJsHandler("cacheDelete", CacheJsHandler.class);
        registerJsHandler("cacheClear", CacheJsHandler.class);
        registerJsHandler("setSegments", SetSegmentsJsHandler.class);
        registerJsHandler("getWiFiInfo", GetWifiInfoJsHandler.class);
        registerJsHandler("getReplyLayout", GetReplyLayoutJsHandler.class);
        registerJsHandler("stopMusic", StopMusicJsHandler.class);
        registerJsHandler("queryCalendersEvent", QueryCalenderEventJsHandler.class);
        registerJsHandler("deleteCalendersEvent", DeletCalenderEventJsHandler.class);
        registerJsHandler("setCalendersEvent", SetCalenderEventJsHandler.class);
        registerJsHandler("getAppInfo", GetAppInfoJsHandler.class);
        registerJsHandler("showImages", ShowImageListJsHandle.class);
        registerJsHandler("showPhoto", ShowImageListJsHandle.class);
        registerJsHandler("scanQRCode", ScanQRCodeJsHandler.class);
        registerJsHandler("getWebViewCapture", GetWebViewCaptureJsHandler.class);
        registerJsHandler("copyToClipboard", CopyToClipboardJsHandler.class);
        registerJsHandler("cropImage", CropImageJsHandler.class);
        registerJsHandler("cancelUploadImage", CancelUploadImageJsHandler.class);
        // These two groups run after the base list; showPhoto is registered again in
        // replaceJsHandle with the same class it already has.
        overTitansJsHandle();
        replaceJsHandle();
        // lxlog goes straight to JsHandlerFactory, so it gets no dpmerchant. alias and no
        // METHOD_CLASS_MAP entry.
        JsHandlerFactory.registerJsHandler("lxlog", StatisticsJsHandler.class);
    }

    private static void overTitansJsHandle() {
        registerJsHandler("mapi", MapiJsHandler.class);
        registerJsHandler("toast", ToastJsHandler.class);
        registerJsHandler("getRequestId", GetRequestIdJsHandler.class);
        registerJsHandler("getCX", GetFingerprintJsHandler.class);
        registerJsHandler("actionSheet", GetActionSheetJsHandler.class);
        registerJsHandler("pickContact", PickContactJsHandler.class);
        registerJsHandler("getContactList", GetContactListJsHandler.class);
        registerJsHandler("previewImage", PreviewImageJsHandle.class);
    }

    private static void replaceJsHandle() {
        registerJsHandler("getCityId", GetCityInfoJsHandler.class);
        registerJsHandler("showAlert", ConfirmJsHandler.class);
        registerJsHandler("showPhoto", ShowImageListJsHandle.class);
    }

    // 通过反射在 METHOD_CLASS_MAP 中占位方法名（含 dpmerchant. 前缀），再注册对应的 handler
    public static void registerJsHandler(String method, Class<?> cls) {
        try {
            // An instance is created only so the field can be read through reflection.
            JsHandlerFactory jsHandlerFactory = new JsHandlerFactory();
            Field methodClassMapField = JsHandlerFactory.class.getDeclaredField("METHOD_CLASS_MAP");
            methodClassMapField.setAccessible(true);
            HashMap<String, String> METHOD_CLASS_MAP = (HashMap<String, String>) methodClassMapField.get(jsHandlerFactory);
            // Both the plain and the prefixed names are mapped to java.lang.Object's class name
            // before the real registration below, e.g. "toast" and "dpmerchant.toast".
            METHOD_CLASS_MAP.put(method, Object.class.getName());
            METHOD_CLASS_MAP.put(WebBaseUtils.MERCHANT_JS_HEADER + method, Object.class.getName());
            methodClassMapField.set("METHOD_CLASS_MAP", METHOD_CLASS_MAP);
        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is only printed; the handlers below are registered
            // either way.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The prefixed name is registered first, then the plain one, both to the same class.
        JsHandlerFactory.registerJsHandler(WebBaseUtils.MERCHANT_JS_HEADER + method, cls);
        JsHandlerFactory.registerJsHandler(method, cls);
    }

}

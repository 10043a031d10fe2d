/*
 * Resolves bridge calls from pages to handler instances and broadcasts events to pages. Two maps
 * guarded by one lock decide the class: Class objects given to registerJsHandler() come first,
 * then class names, which are loaded by reflection. createJsHandler(url) parses the query,
 * instantiates the handler through its no-arg constructor, fills a JsBean and attaches the host;
 * an unknown method is answered with an error on the page's callback id. Hosts join through
 * addJsHost() and leave through removeJsHost(); publish() sends to each of them.
 */
package com.dianping.titans.js;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a page's bridge call (js://_?method=NAME&args=JSON&callbackId=ID) into the handler
 * registered under NAME, and sends published events to every live host.
 */
public class JsHandlerFactory {
    private static final String TAG = "JsHandlerFactory";

    public static final String JS_SCHEME = "js://_";

    /**
     * Method name to handler class name. Holds the built-in handlers; registerJsHandler adds to it.
     */
    private static HashMap<String, String> METHOD_CLASS_MAP = new HashMap<String, String>();

    /**
     * Classes passed to registerJsHandler(); looked up before the names, with no reflection. Both
     * maps are read and written under this map's lock.
     */
    private static final HashMap<String, Class<?>> REGISTERED_CLASS_MAP = new HashMap<String, Class<?>>();

    /**
     * Hosts in the order they were added, without duplicates; guarded by its own lock.
     */
    private static final List<JsHost> JS_HOSTS = new ArrayList<JsHost>();

    static {
        // Names are only loaded when a page calls the method; a class missing from the app makes
        // that method unknown.
        METHOD_CLASS_MAP.put("alert", "com.dianping.titans.js.jshandler.AlertJsHandler");
        METHOD_CLASS_MAP.put("confirm", "com.dianping.titans.js.jshandler.ConfirmJsHandler");
        METHOD_CLASS_MAP.put("actionSheet", "com.dianping.titans.js.jshandler.ActionSheetJsHandler");
        METHOD_CLASS_MAP.put("setTitleButton", "com.dianping.titans.js.jshandler.SetTitleButtonJsHandler");
        METHOD_CLASS_MAP.put("capture", "com.dianping.titans.js.jshandler.CaptureJsHandler");
        METHOD_CLASS_MAP.put("subscribe", "com.dianping.titans.js.jshandler.SubscribeJsHandler");
        METHOD_CLASS_MAP.put("unsubscribe", "com.dianping.titans.js.jshandler.UnsubscribeJsHandler");
        METHOD_CLASS_MAP.put("publish", "com.dianping.titans.js.jshandler.PublishJsHandler");
        METHOD_CLASS_MAP.put("stopLocating", "com.dianping.titansadapter.js.StopLocatingJsHandler");
        METHOD_CLASS_MAP.put("getCityInfo", "com.dianping.titansadapter.js.GetCityInfoJsHandler");
        METHOD_CLASS_MAP.put("getFingerprint", "com.dianping.titansadapter.js.GetFingerprintJsHandler");
        // These thirteen methods share one handler class; the bean's method field is all that
        // tells the calls apart.
        for (String method : new String[]{"chooseImage", "downloadImage", "getLocation", "getUserInfo",
                "logout", "login", "bind", "pay", "playVoice", "previewImage", "share", "shareImage",
                "uploadPhoto"}) {
            METHOD_CLASS_MAP.put(method, "com.dianping.titansadapter.js.PerformerJsHandler");
        }
    }

    /**
     * Registers cls under method, replacing a built-in handler of the same name.
     */
    public static void registerJsHandler(String method, Class<?> cls) {
        // An empty name or a null class is ignored; a second registration under the same name
        // replaces the first.
        if (TextUtils.isEmpty(method) || cls == null) {
            return;
        }
        synchronized (REGISTERED_CLASS_MAP) {
            REGISTERED_CLASS_MAP.put(method, cls);
            // The name map is updated as well, but handlerClass() takes the Class object first, so
            // no Class.forName is needed.
            METHOD_CLASS_MAP.put(method, cls.getName());
        }
    }

    /**
     * The handler for a js://_ URL from a page, or null when the URL names no known method (the
     * page is then told so).
     */
    public static JsHandler createJsHandler(JsHost jsHost, String url) {
        if (url == null || !url.startsWith(JS_SCHEME)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Missing parameters come back null; values are percent-decoded, so args holds the plain
        // JSON text.
        String method = uri.getQueryParameter("method");
        String args = uri.getQueryParameter("args");
        String callbackId = uri.getQueryParameter("callbackId");
        JsHandler jsHandler = createJsHandler(jsHost, method, args, callbackId);
        // For an unknown method "foo", the page gets {"status": STATUS_FAIL, "errorCode": -1,
        // "errMsg": "ERR_NOT_SUPPORTED: foo"} under its callbackId.
        if (jsHandler == null && jsHost != null) {
            JSONObject error = new JSONObject();
            try {
                error.put("status", BaseJsHandler.STATUS_FAIL);
                error.put("errorCode", -1);
                error.put("errMsg", "ERR_NOT_SUPPORTED: " + method);
            } catch (JSONException e) {
            }
            jsHost.loadJs(BaseJsHandler.callbackScript(callbackId, error));
        } else if (jsHandler != null) {
            // Only handlers made from a URL get one; the four-argument form leaves url null.
            jsHandler.jsBean().url = url;
        }
        return jsHandler;
    }

    public static JsHandler createJsHandler(JsHost jsHost, String method, String args, String callbackId) {
        Class<?> cls = handlerClass(method);
        if (cls == null) {
            return null;
        }
        JsHandler jsHandler;
        try {
            // This needs a public no-arg constructor. Any failure is logged and returns null,
            // which the URL form then reports to the page as not supported.
            jsHandler = (JsHandler) cls.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create handler of " + method, e);
            return null;
        }
        JsBean jsBean = new JsBean();
        jsBean.method = method;
        jsBean.args = args;
        jsBean.callbackId = callbackId;
        try {
            // Missing args or text that is not a JSON object, such as "[1]", give an empty object,
            // while the raw text stays in args.
            jsBean.argsJson = TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
        } catch (JSONException e) {
            jsBean.argsJson = new JSONObject();
        }
        jsHandler.setJsBean(jsBean);
        jsHandler.setJsHost(jsHost);
        return jsHandler;
    }

    /**
     * The registered class, else the built-in one; an entry that is no JsHandler (a placeholder)
     * names no handler.
     */
    static Class<?> handlerClass(String method) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        Class<?> cls;
        String className;
        // Both maps are read under one lock, so a registration running at the same time is never
        // seen half done.
        synchronized (REGISTERED_CLASS_MAP) {
            cls = REGISTERED_CLASS_MAP.get(method);
            className = METHOD_CLASS_MAP.get(method);
        }
        if (cls == null) {
            if (className == null) {
                return null;
            }
            try {
                // Loaded again on each call; the result is not cached.
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        // This check protects the cast in createJsHandler(); a class that is not a JsHandler is
        // treated like an unknown method.
        return JsHandler.class.isAssignableFrom(cls) ? cls : null;
    }

    public static void addJsHost(JsHost jsHost) {
        synchronized (JS_HOSTS) {
            // Null hosts and hosts already in the list (by equals) are skipped.
            if (jsHost != null && !JS_HOSTS.contains(jsHost)) {
                JS_HOSTS.add(jsHost);
            }
        }
    }

    public static void removeJsHost(JsHost jsHost) {
        synchronized (JS_HOSTS) {
            JS_HOSTS.remove(jsHost);
        }
    }

    /**
     * Sends an event ({"action": ...}) to every live host; each hands it to the page's subscriber
     * of that action.
     */
    public static void publish(JSONObject json) {
        List<JsHost> hosts;
        synchronized (JS_HOSTS) {
            // Copied under the lock and called outside it, so a host may add or remove hosts
            // during publish() and no lock is held while page code runs.
            hosts = new ArrayList<JsHost>(JS_HOSTS);
        }
        for (JsHost host : hosts) {
            // A failing host is logged and the rest still receive the event.
            try {
                host.publish(json);
            } catch (Exception e) {
                Log.e(TAG, "publish", e);
            }
        }
    }
}

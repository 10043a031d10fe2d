// Stand-in for the Picasso script engine, handing on to Mozilla Rhino: one engine per process with its
// own thread; controllers are created from the fetched scripts and script calls to native modules come
// back through the JavaScriptInterface registered as "nativeBridge" (PCSBImpl).
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.dianping.jscore.JSRuntimeException;
import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.SimpleSettableFuture;
import com.dianping.jscore.Value;
import com.dianping.picasso.cache.PicassoCoreJSManager;
import com.dianping.picassocontroller.JSBundleManager;
import com.dianping.picassocontroller.annotation.AnnotationUtil;
import com.dianping.picassocontroller.bridge.PCSBImpl;
import com.dianping.picassocontroller.monitor.AnchorEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SingletonJSEngine {

    private static final String TAG = "SingletonJSEngine";

    /**
     * The runtime every controller script runs in. A script is evaluated as the body of a function of
     * (module, exports, hostId, option, host); its controller is module.exports (an object, or a
     * constructor called with host). host.call(module, method, arg, callback) calls a native module;
     * require(name) loads a bundle registered with JSBundleManager. The host calls the controller's
     * onLoad, onAppear, onDisappear, onDestroy, layout (returns the view model), dispatchAction(viewId,
     * action, args), callChildVCMethod, layoutChildVC and injectNativeData (kept as nativeData when
     * the controller has no such method).
     * A core script (files/picassoJs/main.js or the asset picassoJs/main.js) loaded after this may
     * replace any of these functions.
     */
    private static final String RUNTIME = ""
            + "var __pcs = {};\n"
            + "var __pcsCallbacks = {};\n"
            + "var __pcsCallbackSeq = 0;\n"
            + "var Picasso = {\n"
            + "  bridge: function(hostId, moduleName, method, arg, cb) {\n"
            + "    var id = '';\n"
            + "    if (typeof cb === 'function') { id = 'cb' + (++__pcsCallbackSeq); __pcsCallbacks[id] = cb; }\n"
            + "    return nativeBridge(hostId, moduleName, method, arg === undefined ? null : arg, id);\n"
            + "  }\n"
            + "};\n"
            + "var __pcsModules = {};\n"
            + "function require(name) {\n"
            + "  if (__pcsModules.hasOwnProperty(name)) { return __pcsModules[name].exports; }\n"
            + "  var code = __pcsBundle(name);\n"
            + "  if (code === null || code === undefined) { throw new Error('no bundle ' + name); }\n"
            + "  var module = { exports: {} };\n"
            + "  __pcsModules[name] = module;\n"
            + "  (new Function('module', 'exports', 'require', String(code)))(module, module.exports, require);\n"
            + "  return module.exports;\n"
            + "}\n"
            + "function __pcsCreate(hostId, factory, option) {\n"
            + "  var module = { exports: {} };\n"
            + "  var host = { hostId: hostId, option: option,\n"
            + "    call: function(moduleName, method, arg, cb) { return Picasso.bridge(hostId, moduleName, method, arg, cb); } };\n"
            + "  factory.call(host, module, module.exports, hostId, option, host);\n"
            + "  var pc = module.exports;\n"
            + "  if (typeof pc === 'function') { pc = new pc(host); }\n"
            + "  pc.hostId = hostId; pc.option = option; pc.host = host;\n"
            + "  __pcs[hostId] = pc;\n"
            + "}\n"
            + "function callPCMethod(hostId, method) {\n"
            + "  var pc = __pcs[hostId];\n"
            + "  if (!pc) { return undefined; }\n"
            + "  var args = Array.prototype.slice.call(arguments, 2);\n"
            + "  if (typeof pc[method] !== 'function') {\n"
            + "    if (method === 'injectNativeData') { pc.nativeData = args[0]; }\n"
            + "    return undefined;\n"
            + "  }\n"
            + "  return pc[method].apply(pc, args);\n"
            + "}\n"
            + "function callback(hostId, callbackId, status, data) {\n"
            + "  var cb = __pcsCallbacks[callbackId];\n"
            + "  if (!cb) { return undefined; }\n"
            + "  if (!status || status.status !== 'action') { delete __pcsCallbacks[callbackId]; }\n"
            + "  return cb(data, status);\n"
            + "}\n"
            + "function destroyPC(hostId) {\n"
            + "  var pc = __pcs[hostId];\n"
            + "  delete __pcs[hostId];\n"
            + "  if (pc && typeof pc.onDestroy === 'function') { pc.onDestroy(); }\n"
            + "}\n";

    private static volatile SingletonJSEngine sInstance;

    private final Context context;
    private final HandlerThread jsThread;
    private final Handler jsHandler;
    private ScriptableObject scope;
    private final JavaScriptInterface bridge = new PCSBImpl();

    public static SingletonJSEngine instance(Context context) {
        if (sInstance == null) {
            synchronized (SingletonJSEngine.class) {
                if (sInstance == null) {
                    sInstance = new SingletonJSEngine(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    private SingletonJSEngine(Context context) {
        this.context = context;
        jsThread = new HandlerThread("picasso-js");
        jsThread.start();
        jsHandler = new Handler(jsThread.getLooper());
        AnnotationUtil.initMappings(context);
        final SimpleSettableFuture<Boolean> ready = new SimpleSettableFuture<>();
        jsHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setUp();
                } finally {
                    ready.set(true);
                }
            }
        });
        ready.get();
    }

    private org.mozilla.javascript.Context enter() {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        // Interpreted mode: no class generation, so it runs on Android too.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
        return cx;
    }

    private void setUp() {
        org.mozilla.javascript.Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "nativeBridge", new BaseFunction() {
                @Override
                public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Value[] values = new Value[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = toValue(cx, scope, args[i]);
                    }
                    return toJS(cx, scope, bridge.exec(values));
                }
            });
            ScriptableObject.putProperty(scope, "__pcsBundle", new BaseFunction() {
                @Override
                public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    return args.length == 0 ? null : JSBundleManager.getJSBundle(org.mozilla.javascript.Context.toString(args[0]));
                }
            });
            ScriptableObject.putProperty(scope, "__pcsBridges",
                    parseJSON(cx, scope, AnnotationUtil.collectAllBridges().toString()));
            cx.evaluateString(scope, RUNTIME, "picasso-runtime", 1, null);
            String core = readCoreJS();
            if (core != null) {
                try {
                    cx.evaluateString(scope, core, PicassoCoreJSManager.MAIN_FILE, 1, null);
                } catch (RhinoException e) {
                    Log.e(TAG, "core script failed: " + e.details());
                }
            }
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private String readCoreJS() {
        File file = new File(context.getFilesDir(), PicassoCoreJSManager.JS_PATH + PicassoCoreJSManager.MAIN_FILE);
        try {
            if (file.exists()) {
                return readAll(new FileInputStream(file));
            }
            return readAll(context.getAssets().open(PicassoCoreJSManager.JS_PATH + PicassoCoreJSManager.MAIN_FILE));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public Looper getJSLooper() {
        return jsThread.getLooper();
    }

    public Handler getJsHandler() {
        return jsHandler;
    }

    public boolean isInJSThread() {
        return Looper.myLooper() == jsThread.getLooper();
    }

    public AnchorEntry newAnchorHook() {
        return new AnchorEntry();
    }

    public void registerModuleClass(Class clazz) {
        AnnotationUtil.innerRegisterModuleClass(clazz);
    }

    /** Remote script debugging needs the vendor's debug executor; this engine keeps running locally. */
    public void switchToDebugExecutor() {
        Log.w(TAG, "debug executor not available, scripts keep running in the local engine");
    }

    /** The code that creates the controller of hostId from a fetched script. */
    public String generateCreatePCCode(String hostId, String content, JSONObject option) {
        return "__pcsCreate(" + JSONObject.quote(hostId) + ", function(module, exports, hostId, option, host) {\n"
                + content + "\n}, " + (option == null ? "{}" : option.toString()) + ");";
    }

    /** Runs code in the engine; must be called on the JS thread. */
    public void loadJSCode(String code, String alias) {
        org.mozilla.javascript.Context cx = enter();
        try {
            cx.evaluateString(scope, code, alias, 1, null);
        } catch (RhinoException e) {
            throw new JSRuntimeException(alias + ": " + e.details() + "\n" + e.getScriptStackTrace());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /** Calls the global function name; must be called on the JS thread. */
    public Value invokeMethod(String name, Object... args) {
        org.mozilla.javascript.Context cx = enter();
        try {
            Object fn = ScriptableObject.getProperty(scope, name);
            if (!(fn instanceof Function)) {
                throw new JSRuntimeException(name + " is not a function");
            }
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = toJS(cx, scope, args[i]);
            }
            Object result = ((Function) fn).call(cx, scope, scope, jsArgs);
            return toValue(cx, scope, result);
        } catch (RhinoException e) {
            throw new JSRuntimeException(name + ": " + e.details() + "\n" + e.getScriptStackTrace());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private static Object parseJSON(org.mozilla.javascript.Context cx, Scriptable scope, String text) {
        return NativeJSON.parse(cx, scope, text, new BaseFunction() {
            @Override
            public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args[1];
            }
        });
    }

    private static Object toJS(org.mozilla.javascript.Context cx, Scriptable scope, Object arg) {
        if (arg instanceof Value) {
            arg = ((Value) arg).object();
        }
        if (arg == null || arg == JSONObject.NULL) {
            return null;
        }
        if (arg instanceof JSONObject || arg instanceof JSONArray) {
            return parseJSON(cx, scope, arg.toString());
        }
        if (arg instanceof Number) {
            return ((Number) arg).doubleValue();
        }
        if (arg instanceof Boolean || arg instanceof String) {
            return arg;
        }
        return org.mozilla.javascript.Context.javaToJS(arg, scope);
    }

    private static Value toValue(org.mozilla.javascript.Context cx, Scriptable scope, Object result) {
        if (result == null || result instanceof Undefined) {
            return new Value();
        }
        if (result instanceof Boolean) {
            return new Value((Boolean) result);
        }
        if (result instanceof Number) {
            return new Value(((Number) result).doubleValue());
        }
        if (result instanceof CharSequence) {
            return new Value(result.toString());
        }
        if (result instanceof Function) {
            return new Value();
        }
        if (result instanceof Scriptable) {
            Object json = NativeJSON.stringify(cx, scope, result, null, null);
            if (!(json instanceof CharSequence)) {
                return new Value();
            }
            String text = json.toString();
            try {
                return text.startsWith("[") ? new Value(new JSONArray(text)) : new Value(new JSONObject(text));
            } catch (JSONException e) {
                return new Value(text);
            }
        }
        Object unwrapped = org.mozilla.javascript.Context.jsToJava(result, Object.class);
        return new Value(String.valueOf(unwrapped));
    }
}

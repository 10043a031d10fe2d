/*
 * Carries JSON messages both ways between Java and the scripts of one WebView. Java sends through
 * send or callHandler, which build a message map, store any reply callback under a generated id
 * and run a call to the page's dispatch function. Incoming strings go to _handleMessageFromJs,
 * which first settles a stored Java callback named by responseId. It then hands the data to a
 * named registered handler or to the default one, along with a CallbackJs that returns the reply
 * through _callbackJs. The handler maps and the id counter are shared instance state that
 * clearHandlers resets.
 */
package com.soldedor.ad.view.webview.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ALL", "WeakerAccess", "JavadocDeclaration"})
/**
 * js bridge implement, communicate with js
 */
public class MidasJavascriptBridge {

    /**
     * javascript method dispatch message from java
     */
    private static final String JS_HANDLE_MESSAGE_FROM_JAVA = "nvmidas._handleMessageFromJava";
    WVJBHandler _messageHandler;
    Map<String, WVJBHandler> messageHandlers;
    // Pending Java reply callbacks keyed by "java_cb_N"; an entry is removed once JS answers with
    // that id as responseId.
    Map<String, WVJBResponseCallback> responseCallbacks;
    // The counter is pre-incremented, so the first id is java_cb_1; clearHandlers sets it back to
    // 0, so ids restart after clearing.
    long _uniqueId;
    WebView mWebView;
    Context mContext;

    public MidasJavascriptBridge(Context context, WebView webview,
            WVJBHandler handler) {
        mContext = context;
        mWebView = webview;
        _messageHandler = handler;
        messageHandlers = new HashMap<String, WVJBHandler>();
        responseCallbacks = new HashMap<String, WVJBResponseCallback>();
        _uniqueId = 0;
    }

    // The constructor's default handler is kept; callbacks still pending are dropped and will
    // never run.
    public void clearHandlers() {
        messageHandlers.clear();
        responseCallbacks.clear();
        _uniqueId = 0;
    }

    // A second registration under the same name replaces the first.
    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    // JSON objects are embedded as nested objects and anything else as a plain string: "{\"a\":1}"
    // becomes an object, while "ok" or array text such as "[1]" stays a string.
    private Object getReponseData(String reponseData) {
        Object responData;
        try {
            responData = new JSONObject(reponseData);
        } catch (JSONException e) {
            responData = reponseData;
        }
        return responData;
    }

    public void _callbackJs(String callbackIdJs, String reponseData) {
        try {
            if (mWebView != null) {
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("responseId", callbackIdJs);
                // The regex removes the two-character sequence backslash-n before parsing, not
                // real newline characters.
                callbackJson.put("responseData",
                        getReponseData(reponseData.replaceAll("\\\\n", "")));

                // responseId echoes the callbackId that JS sent, so the reply names the request it
                // answers.
                String commandUrl = String.format(
                        JS_HANDLE_MESSAGE_FROM_JAVA + "(%s);",
                        callbackJson.toString());

                // Passed to execJavaScript, which URL-encodes the JSON like _dispatchMessage.
                execJavaScript(mWebView, commandUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns true only when a handler ran without throwing; a missing field reads as an empty
    // string, while a parse failure leaves every field null.
    public boolean _handleMessageFromJs(String str) {
        boolean isFinish = false;
        if (!TextUtils.isEmpty(str)) {
            String data = null;
            String responseId = null;
            String responseData = null;
            String callbackId = null;
            String handlerName = null;

            try {
                JSONObject json = new JSONObject(str);

                if (json.has("data")) {
                    data = json.getString("data");
                } else {
                    data = "";
                }
                if (json.has("responseId")) {
                    responseId = json.getString("responseId");
                } else {
                    responseId = "";
                }

                if (json.has("responseData")) {
                    responseData = json.getString("responseData");
                } else {
                    responseData = "";
                }

                if (json.has("callbackId")) {
                    callbackId = json.getString("callbackId");
                } else {
                    callbackId = "";
                }

                if (json.has("handlerName")) {
                    handlerName = json.getString("handlerName");
                } else {
                    handlerName = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            WVJBResponseCallback responseCallback = null;
            // Settling a response does not end processing: the message still goes on to a handler
            // below, which is the default one unless the message names a handler.
            if (!TextUtils.isEmpty(responseId) && responseCallbacks != null) {
                responseCallback = responseCallbacks.get(responseId);
                if (responseCallback != null) {
                    responseCallback.callback(responseData);
                }
                responseCallbacks.remove(responseId);

            }
            // An absent callbackId reads as "", so every parsed message gets a CallbackJs; only
            // unparsable input passes a null callback.
            if (callbackId != null) {
                responseCallback = new CallbackJs(callbackId);
            }

            WVJBHandler handler = null;
            if (!TextUtils.isEmpty(handlerName) && messageHandlers != null) {
                handler = messageHandlers.get(handlerName);
                // An unknown name returns false and does not fall back to the default handler.
                if (handler == null) {
                    Log.e("test", "WVJB Warning: No handler for " + handlerName);
                    return false;
                }
            } else {
                // Reached when no handler name was given or the message did not parse.
                handler = _messageHandler;
            }
            // Exceptions from the handler, including a null default handler, are logged and leave
            // the result false.
            try {
                handler.handle(data, responseCallback);
                isFinish = true;
            } catch (Exception e) {
                Log.e("test", "ad_webview_js_bridge" + ": WARNING: java handler threw. "
                        + e.getMessage());
            }
        }
        return isFinish;
    }

    /**
     * sendData
     */
    public void send(String data) {
        send(data, null);
    }

    /**
     * sendData
     */
    public void send(String data, WVJBResponseCallback responseCallback) {
        // Passes a null handlerName, so the message carries only data and an optional callbackId.
        _sendData(data, responseCallback, null);
    }

    /**
     * private sendData
     */
    private void _sendData(String data, WVJBResponseCallback responseCallback,
            String handlerName) {
        Map<String, String> message = new HashMap<String, String>();
        // Null or empty data is replaced by the literal "data", so the message always has a data
        // field.
        message.put("data", TextUtils.isEmpty(data) ? "data" : data);

        if (responseCallback != null && responseCallbacks != null) {
            // E.g. the first send with a callback uses java_cb_1, and the next one uses java_cb_2.
            String callbackId = "java_cb_" + (++_uniqueId);
            responseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        _dispatchMessage(message);
    }

    private void _dispatchMessage(Map<String, String> message) {
        // A message with data x and one callback serialises to
        // {"data":"x","callbackId":"java_cb_1"}, with key order depending on the map.
        JSONObject jo = new JSONObject(message);
        String messageJSON = jo.toString();

        // execJavaScript adds the "javascript:" scheme itself
        String url = String.format(JS_HANDLE_MESSAGE_FROM_JAVA
                + "(%s);", messageJSON);
        if (mWebView != null) {
            execJavaScript(mWebView, url);
        }
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, String data,
            WVJBResponseCallback responseCallback) {
        _sendData(data, responseCallback, handlerName);
    }

    /*************************************************************************
     * JavaScript Callbacks
     ***********************************************************************/
    private class CallbackJs implements WVJBResponseCallback {

        /**
         * The id that JS supplied in its callbackId field, echoed back as responseId.
         */
        private final String callbackIdJs;

        public CallbackJs(String callbackIdJs) {
            this.callbackIdJs = callbackIdJs;
        }

        public void callback(String reponseData) {
            _callbackJs(callbackIdJs, reponseData);
        }
    }

    /*************************************************************************
     * JavaScript Callback Interface.
     ***********************************************************************/
    public interface WVJBResponseCallback {
        /**
         * called back with meaage.
         */
        void callback(String data);
    }

    /*************************************************************************
     *  JavaScript callHandler Interface.
     ***********************************************************************/
    @SuppressWarnings({"unused", "WeakerAccess"})
    public interface WVJBHandler {
        /**
         * Handle method called from Js.
         */
        void handle(String data, WVJBResponseCallback callback);
    }

    /**
     * execut javascript scripts in system.
     */
    public static void execJavaScript(WebView webView, String script) {
        // A null WebView or an empty script does nothing, and exceptions from loading are ignored.
        if (webView != null && !TextUtils.isEmpty(script)) {
            try {
                // URLEncoder turns spaces into "+", which the javascript: URL would not decode as
                // spaces, so they become %20; real plus signs are already %2B, so "a b+c" ends as
                // "a%20b%2Bc".
                webView.loadUrl("javascript:"
                        + URLEncoder.encode(script).replace("+", "%20"));
            } catch (Exception e) {
            }
        }
    }

}

// Stand-in for the unionid SDK: keeps the device's unionid in preferences and asks the app's network hook for it.
package com.meituan.android.common.unionid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionIdHandler {
    private static final String SP_NAME = "unionid_sp";
    private static final String KEY_UNIONID = "unionid";
    private static volatile UnionIdHandler sInstance;

    private final Context mContext;
    private AbsNetworkHandler mNetworkHandler;
    private final List<IUnionIdCallback> mPending = new ArrayList<IUnionIdCallback>();
    private boolean mRequesting;

    private UnionIdHandler(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UnionIdHandler getSingleInstance(Context context) {
        if (sInstance == null) {
            synchronized (UnionIdHandler.class) {
                if (sInstance == null) sInstance = new UnionIdHandler(context);
            }
        }
        return sInstance;
    }

    public void setNetworkHandler(AbsNetworkHandler handler) {
        mNetworkHandler = handler;
    }

    public String getUnionIdFromLocal() {
        return prefs().getString(KEY_UNIONID, "");
    }

    /**
     * Answers at once from the stored id; otherwise after the request, if one can be sent. Without
     * a network hook the callback waits until one is set and a later call sends the request.
     */
    public void getUnionId(IUnionIdCallback callback) {
        String local = getUnionIdFromLocal();
        if (!TextUtils.isEmpty(local)) {
            if (callback != null) callback.onCall(local);
            return;
        }
        AbsNetworkHandler handler;
        synchronized (this) {
            if (callback != null) mPending.add(callback);
            handler = mNetworkHandler;
            if (handler == null || mRequesting) return;
            mRequesting = true;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("unionid", local);
        params.put("data", deviceInfo().toString());
        try {
            handler.sendRequest(null, params, new AbsNetworkHandler.INetworkCallback() {
                @Override
                public void success(String response) {
                    onResponse(response);
                }
            });
        } catch (RuntimeException e) {
            synchronized (this) {
                mRequesting = false;
            }
        }
    }

    void onResponse(String response) {
        String unionId = parseUnionId(response);
        List<IUnionIdCallback> callbacks;
        synchronized (this) {
            mRequesting = false;
            if (TextUtils.isEmpty(unionId)) return;
            prefs().edit().putString(KEY_UNIONID, unionId).apply();
            callbacks = new ArrayList<IUnionIdCallback>(mPending);
            mPending.clear();
        }
        for (IUnionIdCallback callback : callbacks) {
            callback.onCall(unionId);
        }
    }

    /**
     * The id from a JSON answer ("unionId", or inside "data"), or the answer itself when it is one
     * plain token; null otherwise.
     */
    static String parseUnionId(String response) {
        if (TextUtils.isEmpty(response)) return null;
        String text = response.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                JSONObject data = json.optJSONObject("data");
                String id = data != null ? data.optString("unionId", null) : null;
                if (TextUtils.isEmpty(id)) id = json.optString("unionId", null);
                if (TextUtils.isEmpty(id)) id = json.optString("unionid", null);
                return TextUtils.isEmpty(id) ? null : id;
            } catch (Exception e) {
                return null;
            }
        }
        return text.matches("[0-9A-Za-z_-]{8,128}") ? text : null;
    }

    private JSONObject deviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("packageName", mContext.getPackageName());
        } catch (Exception ignored) {
        }
        return json;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

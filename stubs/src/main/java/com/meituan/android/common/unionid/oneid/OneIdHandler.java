// Stand-in for the OneId SDK: keeps the device's OneId (dpid) in preferences and fetches it from the OneId service when a service URL is set.
package com.meituan.android.common.unionid.oneid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.common.unionid.oneid.cache.DpidCallback;
import com.meituan.android.common.unionid.oneid.network.OneIdNetworkHandler;
import com.meituan.android.common.unionid.oneid.network.OneIdNetworkTool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OneIdHandler {
    private static final String SP_NAME = "oneid_sp";
    private static final String KEY_DPID = "dpid";
    private static volatile OneIdHandler sInstance;
    /** The OneId service; null (the default) means nothing is requested. */
    private static volatile String sServerUrl;

    private final Context mContext;
    private final List<DpidCallback> mListeners = new ArrayList<DpidCallback>();
    private volatile boolean mRequesting;

    private OneIdHandler(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OneIdHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OneIdHandler.class) {
                if (sInstance == null) sInstance = new OneIdHandler(context);
            }
        }
        return sInstance;
    }

    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    /**
     * Starts fetching the OneId when none is stored.
     */
    public void init() {
        if (TextUtils.isEmpty(getLocalOneId())) {
            request(null);
        }
    }

    public void registerChangeListener(DpidCallback callback) {
        if (callback == null) return;
        synchronized (mListeners) {
            mListeners.add(callback);
        }
    }

    /**
     * The stored OneId, at once; when there is none, a fetch with these device ids starts and
     * listeners hear of the result. Never blocks.
     */
    public String getOneIdByDpid(String uuid, String androidId, String serial, String wifiMac, String source) {
        String local = getLocalOneId();
        if (TextUtils.isEmpty(local)) {
            JSONObject params = new JSONObject();
            try {
                params.putOpt("uuid", uuid);
                params.putOpt("androidId", androidId);
                params.putOpt("serial", serial);
                params.putOpt("wifiMac", wifiMac);
                params.putOpt("source", source);
                params.put("packageName", mContext.getPackageName());
            } catch (Exception ignored) {
            }
            request(params);
        }
        return local;
    }

    public String getLocalOneId() {
        return prefs().getString(KEY_DPID, "");
    }

    private void request(final JSONObject params) {
        final String url = sServerUrl;
        if (url == null || mRequesting) return;
        mRequesting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = params == null ? "{\"packageName\":\"" + mContext.getPackageName() + "\"}" : params.toString();
                new OneIdNetworkHandler().sendRequest(url, body, new OneIdNetworkHandler.INetworkCallback() {
                    @Override
                    public void onSuccess(String oneId) {
                        mRequesting = false;
                        setOneId(oneId);
                    }

                    @Override
                    public void onFailuer() {
                        mRequesting = false;
                    }
                }, OneIdNetworkTool.POST);
                mRequesting = false;
            }
        }, "oneid").start();
    }

    void setOneId(String oneId) {
        if (TextUtils.isEmpty(oneId) || oneId.equals(getLocalOneId())) return;
        prefs().edit().putString(KEY_DPID, oneId).apply();
        List<DpidCallback> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<DpidCallback>(mListeners);
        }
        for (DpidCallback listener : listeners) {
            listener.call(oneId);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

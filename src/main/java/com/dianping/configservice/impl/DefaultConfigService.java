package com.dianping.configservice.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app config with the request a subclass builds. The answer is the config as JSON
 * text (an archived string). The last config is kept in preferences, so dump() has it from start-up
 * on.
 */
public abstract class DefaultConfigService implements ConfigService, RequestHandler<MApiRequest, MApiResponse> {

    private static final String TAG = "config";
    private static final String PREFS = "com.dianping.configservice";
    private static final String KEY_CONFIG = "config";

    private final Context context;
    private final MApiService mapiService;
    private SharedPreferences prefs;
    private final HashMap<String, ArrayList<ConfigChangeListener>> listeners = new HashMap<String, ArrayList<ConfigChangeListener>>();
    private JSONObject config;
    private MApiRequest request;

    public DefaultConfigService(Context context, MApiService mapiService) {
        this.context = context;
        this.mapiService = mapiService;
    }

    /**
     * The preferences, and the stored config, read on first use: a screen may build the service in
     * a field initializer, before its context is attached.
     */
    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            try {
                config = new JSONObject(prefs.getString(KEY_CONFIG, "{}"));
            } catch (JSONException e) {
                config = new JSONObject();
            }
            ConfigHelper.update(config);
        }
        return prefs;
    }

    /**
     * The request that fetches the config.
     */
    protected abstract MApiRequest createRequest();

    @Override
    public synchronized JSONObject dump() {
        prefs();
        return config;
    }

    @Override
    public void refresh() {
        // A fetch still running is dropped for the new one.
        if (request != null) {
            mapiService.abort(request, this, true);
        }
        request = createRequest();
        mapiService.exec(request, this);
    }

    @Override
    public synchronized void addListener(String key, ConfigChangeListener listener) {
        ArrayList<ConfigChangeListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<ConfigChangeListener>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void removeListener(String key, ConfigChangeListener listener) {
        ArrayList<ConfigChangeListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        if (req == request) {
            request = null;
        }
        Object result = resp.result();
        if (!(result instanceof String)) {
            Log.w(TAG, "config answer is not JSON text: " + result);
            return;
        }
        try {
            setConfig(new JSONObject((String) result));
        } catch (JSONException e) {
            Log.w(TAG, "config answer is not JSON text", e);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        if (req == request) {
            request = null;
        }
        Log.w(TAG, "config fetch failed: " + resp.message());
    }

    /**
     * Takes the new config, stores it, and tells the listeners of each key whose value changed.
     */
    public void setConfig(JSONObject newConfig) {
        JSONObject old;
        List<Object[]> changes = new ArrayList<Object[]>();
        synchronized (this) {
            prefs();
            old = config;
            config = newConfig;
            prefs.edit().putString(KEY_CONFIG, newConfig.toString()).apply();
            ConfigHelper.update(newConfig);
            for (Map.Entry<String, ArrayList<ConfigChangeListener>> entry : listeners.entrySet()) {
                String key = entry.getKey();
                if (changed(old.opt(key), newConfig.opt(key))) {
                    for (ConfigChangeListener l : entry.getValue()) {
                        changes.add(new Object[]{l, key, old.opt(key), newConfig.opt(key)});
                    }
                }
            }
        }
        // Listeners are called outside the lock, so they may read or change the config.
        for (Object[] c : changes) {
            ((ConfigChangeListener) c[0]).onConfigChange((String) c[1], c[2], c[3]);
        }
    }

    private static boolean changed(Object a, Object b) {
        if (a == null || b == null) {
            return a != b;
        }
        return !a.toString().equals(b.toString());
    }
}

package com.meituan.android.common.horn;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote config. A module registers a callback per config type; after init each type is fetched
 * (or read from the cache when no service URL is set) and its callbacks hear (enable, config).
 * Types with a poll duration are fetched again by HornAlarmManager's alarm.
 */
public class Horn {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Map<String, List<HornCallback>> sCallbacks = new ConcurrentHashMap<String, List<HornCallback>>();
    private static volatile Context sContext;
    private static volatile String sServerUrl;

    private Horn() {
    }

    public static void init(Context context) {
        if (context == null || sContext != null) return;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HornFetcher.getInstance(sContext, null);
        try {
            HornAlarmManager.getInstance(sContext);
            for (String type : sCallbacks.keySet()) {
                poll(sContext, type);
            }
        } catch (Throwable ignored) {
            // no alarm service: types are fetched only on register and init
        }
        for (String type : sCallbacks.keySet()) {
            fetch(type);
        }
    }

    /**
     * The Horn service URL; null (the default) keeps to cached configs.
     */
    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    public static void register(final String type, HornCallback callback) {
        if (TextUtils.isEmpty(type) || callback == null) return;
        List<HornCallback> list;
        synchronized (sCallbacks) {
            list = sCallbacks.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<HornCallback>();
                sCallbacks.put(type, list);
            }
        }
        list.add(callback);
        Context context = sContext;
        if (context != null) {
            try {
                poll(context, type);
            } catch (Throwable ignored) {
                // no alarm service: the type is fetched only now
            }
            fetch(type);
        }
    }

    private static void poll(Context context, final String type) {
        HornAlarmManager.getInstance(context).optPollCallback(type, new MsgCallback() {
            @Override
            public void MsgArrives(int code, String msg, Map<String, String> extra) {
                fetch(type);
            }
        });
    }

    public static void unregister(String type, HornCallback callback) {
        List<HornCallback> list = sCallbacks.get(type);
        if (list != null) list.remove(callback);
    }

    private static void fetch(final String type) {
        final Context context = sContext;
        if (context == null) return;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer = HornFetcher.getInstance(context, null).fetch(type, sServerUrl);
                deliver(type, answer);
            }
        });
    }

    /**
     * An answer with "enable" false, or none, gives (false, null) or (false, config).
     */
    static void deliver(String type, String answer) {
        boolean enable = false;
        String config = null;
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONObject json = new JSONObject(answer);
                enable = json.optBoolean("enable", true);
                Object value = json.opt("config");
                config = value == null ? null : value.toString();
            } catch (Exception e) {
                enable = false;
            }
        }
        List<HornCallback> list = sCallbacks.get(type);
        if (list == null) return;
        for (HornCallback callback : new ArrayList<HornCallback>(list)) {
            try {
                callback.onChanged(enable, config);
            } catch (Throwable ignored) {
            }
        }
    }
}

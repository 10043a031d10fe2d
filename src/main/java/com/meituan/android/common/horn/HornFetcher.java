package com.meituan.android.common.horn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches a config type from the Horn service and keeps the last answer per type in
 * preferences. The service answers GET {url}?type={type}[&k=v...] with
 * {"enable": bool, "config": object or string, "pollDuration": minutes}.
 */
class HornFetcher {
    private static final String SP_NAME = "horn_config";
    private static volatile HornFetcher sInstance;

    private final Context mContext;
    private final Map<String, String> mQuery;

    private HornFetcher(Context context, Map<String, String> query) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mQuery = query;
    }

    static HornFetcher getInstance(Context context, Map<String, String> query) {
        if (sInstance == null) {
            synchronized (HornFetcher.class) {
                if (sInstance == null) sInstance = new HornFetcher(context, query);
            }
        }
        return sInstance;
    }

    /**
     * The cached answer for the type, or null.
     */
    String cached(String type) {
        return prefs().getString("config_" + type, null);
    }

    /**
     * Minutes between polls of the type; 0 means it is not polled.
     */
    int obtainPollDuration(String type) {
        return prefs().getInt("poll_" + type, 0);
    }

    /**
     * Asks the service (when its URL is set) and caches the answer. Returns the answer, or the
     * cached one when the service can't be asked or fails.
     */
    String fetch(String type, String serverUrl) {
        if (TextUtils.isEmpty(serverUrl)) return cached(type);
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(serverUrl);
            url.append(serverUrl.contains("?") ? '&' : '?').append("type=").append(URLEncoder.encode(type, "UTF-8"));
            if (mQuery != null) {
                for (Map.Entry<String, String> entry : mQuery.entrySet()) {
                    url.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) return cached(type);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            String body = out.toString("UTF-8");
            JSONObject json = new JSONObject(body);
            prefs().edit().putString("config_" + type, body)
                    .putInt("poll_" + type, json.optInt("pollDuration", 0)).apply();
            return body;
        } catch (Exception e) {
            return cached(type);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

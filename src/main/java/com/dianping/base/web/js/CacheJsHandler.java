/*
 * Gives web pages a key-value string cache backed by ACache. exec routes on the JS method name to
 * save, load, delete or clear, and each reports to JS through callBack or its own JSON. Keys saved
 * with "isTemp" are also recorded in a string set in preferences under tmp_key. The static
 * deleteAllTemp can later remove all of those keys from the cache and then drop the set.
 */
package com.dianping.base.web.js;

import com.dianping.app.DPApplication;
import com.dianping.base.util.web.ACache;
import com.dianping.base.util.web.PreferencesUtils;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 使用 ACache 来处理，做Js的 文件存储缓存的处理
 */
public class CacheJsHandler extends BaseJsHandler {

    /**
     * Preferences key of the set that holds every temp cache key; it is shared by putTemp and
     * deleteAllTemp.
     */
    private static final String tmp_key = "CacheJsHandler_temp_key";

    @Override
    public void exec() {

        // Matching uses contains, so any method name that includes "cacheSave" lands in save.
        // Checks run in the listed order, and an unmatched name gets no callback.
        if (!TextUtils.isEmpty(jsBean().method)) {
            if (jsBean().method.contains("cacheSave")) {
                save();
            } else if (jsBean().method.contains("cacheLoad")) {
                load();
            } else if (jsBean().method.contains("cacheDelete")) {
                delete();
            } else if (jsBean().method.contains("cacheClear")) {
                clear();
            }
        }
    }

    /**
     * Sends {"message", "status"} to JS, where status is 1 only when 1 is passed and 0 for any
     * other value; exceptions are dropped silently.
     */
    private void callBack(int status, String message) {
        try {
            JSONObject callback = new JSONObject();
            callback.put("message", message);
            if (status == 1) {
                callback.put("status", 1);
            } else {
                callback.put("status", 0);
            }
            jsCallback(callback);

        } catch (Exception ex) {
        }
    }

    public void save() {
        try {
            String key = jsBean().argsJson.optString("key");
            String value = jsBean().argsJson.optString("value");
            int expiration = jsBean().argsJson.optInt("expiration");
            boolean isTemp = jsBean().argsJson.optBoolean("isTemp");
            // An "expiration" of 0 or less, including a missing key, stores the value without an
            // expiry time.
            if (expiration > 0) {
                ACache.get(jsHost().getContext()).put(key, value, expiration);
            } else {
                ACache.get(jsHost().getContext()).put(key, value);
            }
            if (isTemp) {
                putTemp(key);
            }
            callBack(1, "保存成功");
        } catch (Exception ex) {
            callBack(0, "保存失败");
        }
    }

    public void load() {
        try {
            String key = jsBean().argsJson.optString("key");
            // The raw stored string is passed both to clearDateInfo, whose result goes out as
            // "value", and to isDue, whose result goes out as "expired".
            String value = ACache.get(jsHost().getContext()).getAsString(key);
            String contentValue = ACache.get(jsHost().getContext()).clearDateInfo(value);
            boolean isExpire = ACache.get(jsHost().getContext()).isDue(value);
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("value", contentValue);
            json.put("expired", isExpire);
            json.put("status", 1);
            jsCallback(json);
        } catch (Exception ex) {
            callBack(0, "读取失败");
        }
    }

    public void delete() {
        try {
            String key = jsBean().argsJson.optString("key");
            ACache.get(jsHost().getContext()).remove(key);
            callBack(1, "删除成功");
        } catch (Exception ex) {
            callBack(0, "删除失败");
        }
    }

    public void clear() {
        try {
            ACache.get(jsHost().getContext()).clear();
            callBack(1, "清除成功");
        } catch (Exception ex) {
            callBack(0, "清除失败");
        }
    }

    /**
     * 暂时把key记下来，以便之后统一删除
     */
    public void putTemp(String key) {
        // The whole set is read, the key is added, and the set is written back; when no set is
        // stored yet, a new one is started.
        Set<String> hasSet = PreferencesUtils.getStringSet(jsHost().getContext(), tmp_key);
        if (hasSet == null) {
            hasSet = new HashSet<>();
        }
        hasSet.add(key);
        PreferencesUtils.putStringSet(jsHost().getContext(), tmp_key, hasSet);
    }

    /**
     * 删除标记为temp的所有key
     */
    public static void deleteAllTemp() {
        // Uses the application instance as context because this static method has no JS host.
        Set<String> hasSet = PreferencesUtils.getStringSet(DPApplication.instance(), tmp_key);
        if (hasSet != null) {
            for (String key : hasSet) {
                ACache.get(DPApplication.instance()).remove(key);
            }
            // The set is removed after its keys are deleted from the cache, so a later call finds
            // nothing until new temp saves are made.
            PreferencesUtils.remove(DPApplication.instance(), tmp_key);
        }
    }
}

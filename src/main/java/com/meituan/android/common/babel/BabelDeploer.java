/*
 * Registers a listener for the "babel" remote config and turns each update into per-tag
 * direct-report settings that needDirect later reads. On an enabled update, the payload is parsed
 * into a tag-to-JSON-text map, the "pickup" entry is taken out and handed to KiteFly.deploy, and
 * every other entry that has a "direct" object becomes a BabelConfigEntity in a static map. That
 * map and kiteflyConfig are static, so all instances share the latest config. Until the first
 * update arrives the map is empty, and needDirect answers true for every tag.
 */
package com.meituan.android.common.babel;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.utils.Logw;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采样配置
 */
class BabelDeploer {

    /**
     * Used only to look up the current process name for the blacklist check in needDirect.
     */
    private final Context mContext;

    /**
     * Registration happens here, so building an instance is what starts config updates flowing
     * into the shared map.
     */
    BabelDeploer(Context context) {
        mContext = context;
        init();
    }

    /**
     * 实体配置集合，key是配置项名称
     */
    private static Map<String, BabelConfigEntity> allConfigEntity = new ConcurrentHashMap<>();

    /**
     * Raw "pickup" text from the last enabled update, or null when that update had none.
     */
    private static String kiteflyConfig;

    /**
     * Shared generator for the rate-based sampling in needDirect.
     */
    private static final Random random = new Random();

    private void init() {
        Horn.register("babel", new HornCallback() {

            @Override
            public void onChanged(boolean b, String s) {
                Logw.d("FLY_DEBUG", "enable:" + b);
                Logw.d("FLY_DEBUG", "result:" + s);
                // When b is false the stored entries are left untouched and KiteFly is not called.
                if (b) {
                    Map<String, String> cur = jsonToMap(s);
                    // Removed before parsing tags, so "pickup" is never treated as a tag entry.
                    kiteflyConfig = cur.remove("pickup");
                    // Entries are only added or replaced here, never removed, so a tag missing
                    // from a new update keeps its previous settings.
                    optDiffTypeEntity(cur);
                    if (!TextUtils.isEmpty(kiteflyConfig)) {
                        KiteFly.deploy(kiteflyConfig);
                    }
                }
            }

            // JSON 对象转为字符串映射，解析失败时返回空映射
            private Map<String, String> jsonToMap(String json) {
                Map<String, String> result;
                try {
                    if (TextUtils.isEmpty(json)) {
                        result = new HashMap<>();
                    } else {
                        JSONObject jsonObj = new JSONObject(json);
                        Iterator<?> keys = jsonObj.keys();
                        String key;
                        String value;
                        result = new HashMap<>();
                        while (keys.hasNext()) {
                            key = (String) keys.next();
                            // getString turns a nested object into its JSON text, which
                            // optDiffTypeEntity parses again as an object.
                            value = jsonObj.getString(key);
                            result.put(key, value);
                        }
                    }
                } catch (Throwable t) {
                    // Any parse failure yields an empty map, so kiteflyConfig becomes null and
                    // nothing is deployed.
                    result = new HashMap<>();
                }
                return result;
            }

            // 远程配置解析
            private boolean optDiffTypeEntity(Map<String, String> result) {
                if (result == null) return false;

                try {

                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        String key = entry.getKey();
                        String value = result.get(key);

                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }

                        // A value that is not a JSON object throws and ends the whole loop through
                        // the catch below; entries stored before it stay stored.
                        JSONObject valueJson = new JSONObject(value);

                        BabelConfigEntity entity = new BabelConfigEntity();

                        JSONObject direct = valueJson.optJSONObject("direct");
                        // A tag with no "direct" object gets no new entry.
                        if (direct != null) {

                            BabelConfigEntity.DirectConfig config = new BabelConfigEntity.DirectConfig();
                            // The opt getters fall back to false or 0 for missing fields, so a
                            // bare "direct": {} gives toggle false and the tag is never sent
                            // direct.
                            config.toggle = direct.optBoolean("toggle");
                            config.samplerateType = direct.optInt("samplerate_type");
                            config.user = direct.optBoolean("user_samplerate");
                            config.count = direct.optInt("count_samplerate");

                            config.processBlacklist.clear();
                            JSONArray directblacklist = direct.optJSONArray("process_blacklist");
                            if (directblacklist != null) {
                                int length = directblacklist.length();
                                String temp;
                                for (int i = 0; i < length; i++) {
                                    temp = directblacklist.getString(i);
                                    config.processBlacklist.add(temp);
                                }
                            }

                            entity.direct = config;
                            // Replaces the whole entity, so settings from an older update for this
                            // tag do not carry over.
                            allConfigEntity.put(key, entity);
                        }
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                    // onChanged ignores this result; a failure only means later tags were not
                    // processed.
                    return false;
                }

                return true;

            }
        });

    }

    /**
     * Returns false when the tag's toggle is off or this process is blacklisted. Type 0 returns
     * the fixed user flag, and type 1 samples at count out of 10000. Any other case returns true,
     * including an unknown tag or type.
     */
    boolean needDirect(String tag) {
        try {
            BabelConfigEntity entity = allConfigEntity.get(tag);
            if (entity != null
                    && entity.direct != null) {

                BabelConfigEntity.DirectConfig config = entity.direct;
                if (!config.toggle) {
                    return false;
                }

                List<String> processBlacklist = config.processBlacklist;
                // Compared with the exact process name, so each blacklist entry must match the
                // full name.
                if (processBlacklist.contains(ProcessUtils.getCurrentProcessName(mContext))) {
                    return false;
                }

                if (config.samplerateType == 0) {
                    return config.user;
                } else if (config.samplerateType == 1) {
                    // nextInt(10000) yields 0 to 9999. With count 500, the values 0 to 499 pass,
                    // which is 500 of 10000 (5%).
                    return random.nextInt(10000) < config.count;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for unknown tags, entries without direct settings, other sample types and any
        // exception.
        return true;
    }

}

/*
 * Holds the business fields of one event and flattens them into a new HashMap for reporting. Each
 * string field goes in under a key equal to its own name, and only when it is non-null. The custom
 * and ab_test maps go in as they are, nested, also only when non-null. An object with nothing set
 * yields an empty map. EventInfo.toJson turns that map into JSON.
 */
package com.meituan.android.common.statistics.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Business fields of an event. toMap() gives the fields that are set, with custom and ab_test as
 * nested maps.
 */
public class BusinessInfo {
    public String sku_id;
    public String order_id;
    public String cat_id;
    public String poi_id;
    public String deal_id;
    public String movie_id;
    public String goods_id;
    public String maiton_id;
    public String coupon_id;
    public String region_id;
    public String stid;
    public String ct_poi;
    public String search_id;
    public String trace_id;
    public String keyword;
    public String query_id;
    public String activity_id;
    public String cinema_id;
    public String sort_id;
    public String select_id;
    public String channel;
    /**
     * Put into the result of toMap under "custom" as the same map object, not merged into the
     * top-level keys.
     */
    public Map<String, Object> custom;
    public Map<String, Object> ab_test;

    public Map<String, Object> toMap() {
        // A fresh map per call, so callers may change it without touching this object's string
        // fields; the nested custom and ab_test maps are still the same objects as the fields.
        Map<String, Object> map = new HashMap<String, Object>();
        put(map, "sku_id", sku_id);
        put(map, "order_id", order_id);
        put(map, "cat_id", cat_id);
        put(map, "poi_id", poi_id);
        put(map, "deal_id", deal_id);
        put(map, "movie_id", movie_id);
        put(map, "goods_id", goods_id);
        put(map, "maiton_id", maiton_id);
        put(map, "coupon_id", coupon_id);
        put(map, "region_id", region_id);
        put(map, "stid", stid);
        put(map, "ct_poi", ct_poi);
        put(map, "search_id", search_id);
        put(map, "trace_id", trace_id);
        put(map, "keyword", keyword);
        put(map, "query_id", query_id);
        put(map, "activity_id", activity_id);
        put(map, "cinema_id", cinema_id);
        put(map, "sort_id", sort_id);
        put(map, "select_id", select_id);
        put(map, "channel", channel);
        if (custom != null) map.put("custom", custom);
        if (ab_test != null) map.put("ab_test", ab_test);
        return map;
    }

    /**
     * Skips nulls, so an unset field leaves no key at all rather than a key with a null value.
     */
    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null) map.put(key, value);
    }
}

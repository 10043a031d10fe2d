/*
 * Holds the optional statistics fields of one page or view, moves them to and from string maps,
 * and converts them for the DTUserInfo reporting path. updateGAUserInfo and writeTo turn fields
 * into string entries, updateFromMap parses string entries back into fields, and toDTUserInfo maps
 * a subset onto DTInfoKeys. utm, marketing_source, abtest and custom go into the maps but never
 * into DTUserInfo.
 */
package com.dianping.widget.view;

import android.text.TextUtils;

import com.dianping.diting.DTInfoKeys;
import com.dianping.diting.DTUserInfo;

import java.util.Map;

/**
 * Statistics fields of one page or view: the business ids and labels that go with an event.
 * Empty fields are left out of the maps and of the DTUserInfo made from them.
 */
public class GAUserInfo implements Cloneable {

    public String title;
    public Integer index;
    public String url;
    public String keyword;
    public String query_id;
    public String utm;
    public String marketing_source;
    public String abtest;
    public String custom;
    public String lx_channel;
    public Integer shop_id;
    public Integer deal_id;
    public Integer category_id;
    public Integer region_id;
    public Integer sort_id;
    public Integer receipt_id;
    public Long order_id;

    /**
     * Writes this object's fields, then the ones set in {@code other} over them, into map.
     */
    public void updateGAUserInfo(Map<String, String> map, GAUserInfo other) {
        // Order decides precedence: with this.title "A", other.title null gives "A", while
        // other.title "B" overwrites it with "B".
        writeTo(map);
        if (other != null) {
            other.writeTo(map);
        }
    }

    /**
     * Only adds or overwrites keys; entries the caller already put in the map stay unless a
     * non-empty field replaces them.
     */
    private void writeTo(Map<String, String> map) {
        put(map, "title", title);
        put(map, "index", index);
        put(map, "url", url);
        put(map, "keyword", keyword);
        put(map, "query_id", query_id);
        put(map, "utm", utm);
        put(map, "marketing_source", marketing_source);
        put(map, "abtest", abtest);
        put(map, "custom", custom);
        put(map, "lx_channel", lx_channel);
        put(map, "shop_id", shop_id);
        put(map, "deal_id", deal_id);
        put(map, "category_id", category_id);
        put(map, "region_id", region_id);
        put(map, "sort_id", sort_id);
        put(map, "receipt_id", receipt_id);
        put(map, "order_id", order_id);
    }

    private static void put(Map<String, String> map, String key, Object value) {
        // A number's toString is never empty, so the emptiness check only filters strings such as
        // "" for title.
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            map.put(key, value.toString());
        }
    }

    /**
     * Sets the fields named by the map's keys; numbers that do not parse are left as they were.
     */
    public void updateFromMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        // Unknown keys fall through to the default case, so extra map entries are harmless.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null) {
                continue;
            }
            // The try sits inside the loop, so one bad number skips only its own entry:
            // {"shop_id":"abc","title":"T"} sets title and leaves shop_id as it was; "3000000000"
            // for an Integer field overflows and is skipped the same way.
            try {
                switch (key) {
                    case "title": title = value; break;
                    // A null value clears a numeric field; string fields take the value as given,
                    // null or empty included, without the filtering writeTo applies.
                    case "index": index = value == null ? null : Integer.valueOf(value); break;
                    case "url": url = value; break;
                    case "keyword": keyword = value; break;
                    case "query_id": query_id = value; break;
                    case "utm": utm = value; break;
                    case "marketing_source": marketing_source = value; break;
                    case "abtest": abtest = value; break;
                    case "custom": custom = value; break;
                    case "lx_channel": lx_channel = value; break;
                    case "shop_id": shop_id = value == null ? null : Integer.valueOf(value); break;
                    case "deal_id": deal_id = value == null ? null : Integer.valueOf(value); break;
                    case "category_id": category_id = value == null ? null : Integer.valueOf(value); break;
                    case "region_id": region_id = value == null ? null : Integer.valueOf(value); break;
                    case "sort_id": sort_id = value == null ? null : Integer.valueOf(value); break;
                    case "receipt_id": receipt_id = value == null ? null : Integer.valueOf(value); break;
                    case "order_id": order_id = value == null ? null : Long.valueOf(value); break;
                    default: break;
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public DTUserInfo toDTUserInfo() {
        DTUserInfo info = new DTUserInfo();
        info.put(DTInfoKeys.TITLE, title);
        // The ternary keeps null as null; String.valueOf on a null Integer would pick the Object
        // overload and yield the text "null".
        info.put(DTInfoKeys.INDEX, index == null ? null : String.valueOf(index));
        info.put(DTInfoKeys.KEYWORD, keyword);
        info.put(DTInfoKeys.QUERY_ID, query_id);
        info.put(DTInfoKeys.POI_ID, shop_id == null ? null : String.valueOf(shop_id));
        info.put(DTInfoKeys.DEAL_ID, deal_id == null ? null : String.valueOf(deal_id));
        info.put(DTInfoKeys.CAT_ID, category_id == null ? null : String.valueOf(category_id));
        info.put(DTInfoKeys.REGION_ID, region_id == null ? null : String.valueOf(region_id));
        info.put(DTInfoKeys.SORT_ID, sort_id == null ? null : String.valueOf(sort_id));
        info.put(DTInfoKeys.COUPON_ID, receipt_id == null ? null : String.valueOf(receipt_id));
        info.put(DTInfoKeys.ORDER_ID, order_id == null ? null : String.valueOf(order_id));
        // Unlike lx_channel, an empty url is still passed, as a custom entry rather than a
        // DTInfoKeys field.
        if (url != null) {
            info.putCustom("url", url);
        }
        // lx_channel becomes the channel of the info instead of a keyed value.
        if (!TextUtils.isEmpty(lx_channel)) {
            info.setChannel(lx_channel);
        }
        return info;
    }

    @Override
    public GAUserInfo clone() {
        try {
            // Shallow copy; every field is an immutable String, Integer or Long, so the copy's
            // fields can be reassigned without touching the original.
            return (GAUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            return new GAUserInfo();
        }
    }
}

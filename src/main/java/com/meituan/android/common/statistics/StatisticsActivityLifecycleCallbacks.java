/*
 * Turns activity lifecycle events into statistics calls. Create, start, stop and save-state events
 * go straight to Statistics. On resume, when auto page-view is on for the page key, a val_lab map
 * is built from the intent's URI query, its extras and the PageInfo's stored val_lab. Keys are
 * sorted into business fields by regex, the map is saved back into that PageInfo, and a page-view
 * is written. On pause, when auto page-disappear is on, that stored val_lab is taken and cleared,
 * a page-disappear is written, and counters are saved on a background thread.
 */
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.report.ReportStrategyController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.JsonUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registered as an Application.ActivityLifecycleCallbacks. The PageInfo for each page key is the
 * state shared between resume, which fills its val_lab, and pause, which empties it.
 */
public class StatisticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first pause that writes a page-disappear event and reused after that, so
     * counter saves run one at a time in call order.
     */
    private ExecutorService executorService;
    /**
     * Each pattern is tested with String.matches against the lower-cased key, so it must match the
     * whole key. Tests run in a fixed order and the first match wins; for example
     * "order_product_id" matches this pattern before PTN_ORDER, so it becomes sku_id.
     */
    private static final String PTN_PRODUCT = ".*product.*";
    private static final String PTN_ORDER = ".*(order|bill|oid).*";
    private static final String PTN_CAT = ".*(cat|cid).*";
    /**
     * Anchored at the start: keys beginning with poi, pid, merchant or shop, or exactly main_id.
     * The lookahead rejects poi keys that end in "ame" after at least one more character, so
     * "poi_name" and "poiname" fall through while "poi_id" matches.
     */
    private static final String PTN_POI = "(poi(?!_*.+ame)|pid|merchant|shop).*|main_id";
    private static final String PTN_DEAL = ".*(deal|did).*";
    private static final String PTN_MOVIE = ".*(movie|mid).*";
    private static final String PTN_GOODS = ".*goods.*";
    private static final String PTN_MAITON = ".*maiton.*";
    private static final String PTN_COUPON = ".*coupon.*";
    private static final String PTN_REGION = ".*(area|region).*";
    private static final String PTN_STID = "stid";
    private static final String PTN_CTPOI = "ct_poi";
    /**
     * Matches "search" plus an optional underscore, then "key" or "id" and anything after, e.g.
     * "searchid" or "search_key_x".
     */
    private static final String PTN_SEARCH = "search_?(key|id).*";
    private static final String PTN_TRACE = ".*(trace|track).*";
    private static final String PTN_KEYWORD = "(search_)?keyword";
    private static final String PTN_QUERY = ".*query.*";
    private static final String PTN_ACTIVITY = "(activity|topic)_?id";
    private static final String PTN_CINEMA = ".*(cinema|theatre|theater).*";
    private static final String PTN_SORT = ".*sort.*";
    private static final String PTN_SELECT = ".*select.*";


    /**
     * Key in the string map under which addPageInfoValLab records, joined by "&", the custom keys
     * it copied out of the PageInfo.
     */
    private static final String VAL_LAB_MOVE = "move_";

    /**
     * Key in BusinessInfo.custom under which ValLabMark records, joined by "&", the source keys
     * that were mapped to a differently named business field.
     */
    private static final String VAL_LAB_MATE = "mate_";


    /**
     * A whole-key match after lower-casing, so only "channel" in any letter case is moved to the
     * channel field.
     */
    private static final String CHANNLE = "channel";


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Forwards creation with the saved state so Statistics can restore its own per-activity
        // data.
        Statistics.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Statistics.startEvent(activity);
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // The same key is used for the enable check, the PageInfo lookup and inside parseVal_lab,
        // so all three refer to one page.
        final String pageInfoKey = AppUtil.generatePageInfoKey(activity);

        if (StatisticsDelegate.getInstance().isAutoPVEnabled(pageInfoKey)) {
            // Parsing also overwrites the PageInfo's val_lab. It happens even when Statistics is
            // not initialized, so the pause handler still finds the values.
            Map<String, Object> val_lab = parseVal_lab(activity);

            String category = null;
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
            if (pageInfo != null) {
                category = pageInfo.getCategory();
            }

            if (Statistics.isInitialized()) {
                // A non-empty page category routes the event to that category's channel; otherwise
                // the default channel is used.
                if (!TextUtils.isEmpty(category)) {
                    Statistics.getChannel(category).writeAutoPageView(pageInfoKey, val_lab);
                } else {
                    Statistics.getChannel().writeAutoPageView(pageInfoKey, val_lab);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {

        final String pageInfoKey = AppUtil.generatePageInfoKey(activity);
        // This is read before the enable check but used only inside it.
        PageInfo currentPageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);

        if (StatisticsDelegate.getInstance().isAutoPDEnabled(pageInfoKey)) {
            // The entries are copied into a new map before clearValLab, so the event carries the
            // values stored on resume while the PageInfo starts empty for the next resume.
            Map<String, Object> val_lab = new HashMap<String, Object>();
            if (currentPageInfo != null) {
                val_lab.putAll(currentPageInfo.getValLab());
                // The clear happens even when Statistics is not initialized, so values from one
                // resume never reach a later pause.
                currentPageInfo.clearValLab();
            }

            String category = null;
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
            if (pageInfo != null) {
                category = pageInfo.getCategory();
            }
            // The event and the counter save both happen only after Statistics has been
            // initialized.
            if (Statistics.isInitialized()) {
                if (!TextUtils.isEmpty(category)) {
                    Statistics.getChannel(category).writeAutoPageDisappear(pageInfoKey, val_lab);
                } else {
                    Statistics.getChannel().writeAutoPageDisappear(pageInfoKey, val_lab);
                }

                // The single-thread executor runs saves in order and keeps them off the callback
                // thread.
                if (executorService == null) executorService = Executors.newSingleThreadExecutor();
                // The application context is taken inside the task, and the activity is kept until
                // the task runs.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 将 io 操作放在子线程中
                        ReportStrategyController.saveCounterToCache(activity.getApplicationContext());
                    }
                });
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Paired with startEvent in onActivityStarted.
        Statistics.quitEvent(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Lets Statistics write its own data into the outgoing state bundle, which onCreate
        // receives later.
        Statistics.onSaveInstanceState(activity, outState);
    }

    /**
     * Nothing is done here. Page data is cleared on pause, not on destroy.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    /**
     * Classifies the map and flattens the resulting BusinessInfo into a map that parseVal_lab
     * merges into val_lab.
     */
    private Map<String, Object> getBusinessMap(Map<String, String> map) {
        return getBusinessInfo(map).toMap();
    }

    /**
     * Each non-empty key is lower-cased and tested against the patterns in order. The first match
     * sets that business field to the raw value, and a later key that maps to the same field
     * overwrites it, in map iteration order. Keys that match no pattern go into custom under their
     * original case. For example, "shopId" becomes "shopid", misses product, order and cat,
     * matches PTN_POI, sets poi_id and adds "shopid" to mate_.
     */
    @Deprecated
    private BusinessInfo getBusinessInfo(Map<String, String> map) {
        BusinessInfo businessInfo = new BusinessInfo();
        // Makes sure custom exists before ValLabMark and the fallback branch write into it.
        if (businessInfo.custom == null) {
            businessInfo.custom = new HashMap<String, Object>();
        }
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String keyLC = entry.getKey().toLowerCase();
                // Empty keys are dropped; they become neither a field nor a custom entry.
                if (TextUtils.isEmpty(entry.getKey())) continue;
                if (keyLC.matches(PTN_PRODUCT)) {
                    businessInfo.sku_id = entry.getValue();
                    ValLabMark(keyLC, "sku_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_ORDER)) {
                    businessInfo.order_id = entry.getValue();
                    ValLabMark(keyLC, "order_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_CAT)) {
                    businessInfo.cat_id = entry.getValue();
                    ValLabMark(keyLC, "cat_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_POI)) {
                    businessInfo.poi_id = entry.getValue();
                    ValLabMark(keyLC, "poi_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_DEAL)) {
                    businessInfo.deal_id = entry.getValue();
                    ValLabMark(keyLC, "deal_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_MOVIE)) {
                    businessInfo.movie_id = entry.getValue();
                    ValLabMark(keyLC, "movie_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_GOODS)) {
                    businessInfo.goods_id = entry.getValue();
                    ValLabMark(keyLC, "goods_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_MAITON)) {
                    businessInfo.maiton_id = entry.getValue();
                    ValLabMark(keyLC, "maiton_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_COUPON)) {
                    businessInfo.coupon_id = entry.getValue();
                    ValLabMark(keyLC, "coupon_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_REGION)) {
                    businessInfo.region_id = entry.getValue();
                    ValLabMark(keyLC, "region_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_STID)) {
                    businessInfo.stid = entry.getValue();
                    ValLabMark(keyLC, "stid", businessInfo.custom);
                } else if (keyLC.matches(PTN_CTPOI)) {
                    businessInfo.ct_poi = entry.getValue();
                    ValLabMark(keyLC, "ct_poi", businessInfo.custom);
                } else if (keyLC.matches(PTN_SEARCH)) {
                    businessInfo.search_id = entry.getValue();
                    ValLabMark(keyLC, "search_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_TRACE)) {
                    businessInfo.trace_id = entry.getValue();
                    ValLabMark(keyLC, "trace_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_KEYWORD)) {
                    businessInfo.keyword = entry.getValue();
                    ValLabMark(keyLC, "keyword", businessInfo.custom);
                } else if (keyLC.matches(PTN_QUERY)) {
                    businessInfo.query_id = entry.getValue();
                    ValLabMark(keyLC, "query_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_ACTIVITY)) {
                    businessInfo.activity_id = entry.getValue();
                    ValLabMark(keyLC, "activity_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_CINEMA)) {
                    businessInfo.cinema_id = entry.getValue();
                    ValLabMark(keyLC, "cinema_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_SORT)) {
                    businessInfo.sort_id = entry.getValue();
                    ValLabMark(keyLC, "sort_id", businessInfo.custom);
                } else if (keyLC.matches(PTN_SELECT)) {
                    businessInfo.select_id = entry.getValue();
                    ValLabMark(keyLC, "select_id", businessInfo.custom);
                } else if (keyLC.matches(CHANNLE)) {
                    businessInfo.channel = entry.getValue();
                    ValLabMark(keyLC, "channel", businessInfo.custom);
                } else {
                    if (businessInfo.custom == null) {
                        businessInfo.custom = new HashMap<String, Object>();
                    }
                    // Unmatched keys keep their original spelling; only matching is done on the
                    // lower-cased copy.
                    businessInfo.custom.put(entry.getKey(), entry.getValue());
                }

            }
        }
        return businessInfo;
    }


    /**
     * Records srcKey under mate_ only when it differs from the field name. For example, "poi_id"
     * adds nothing, while "shopid" then "dealid" yields mate_ = "shopid&dealid". Nothing is done
     * when a key is empty or custom is null.
     */
    private void ValLabMark(String srcKey, String innerKey, Map<String, Object> custom) {
        if (!TextUtils.isEmpty(srcKey) && !TextUtils.isEmpty(innerKey) && custom != null) {
            if (!innerKey.equals(srcKey)) {
                if (custom.containsKey(VAL_LAB_MATE)) {
                    Object mateValue = custom.get(VAL_LAB_MATE);
                    custom.put(VAL_LAB_MATE, mateValue + "&" + srcKey);
                } else {
                    custom.put(VAL_LAB_MATE, srcKey);
                }
            }
        }
    }


    /**
     * Builds a flat string map from the URI query and then the extras, so an extra with the same
     * name replaces a query value. Only Number, Boolean and String extras are kept.
     */
    @Deprecated
    private static Map<String, String> doCalPageContentMap(Activity activity) {
        Map<String, String> contentMap = new HashMap<String, String>();
        Uri uri = null;
        Bundle bundle = null;
        // Any failure reading the intent leaves uri and bundle null, and the map then comes back
        // empty.
        try {
            uri = activity.getIntent().getData();
            bundle = activity.getIntent().getExtras();
        } catch (Throwable tb) {
            //do nothing
        }

        if (uri != null) {
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                // The split is done on the still-encoded query, so an encoded "&" inside a value
                // does not split it. Example: "a=1&b&c=" gives a→"1", b→"" and c→"". A pair
                // starting with "=" keeps the whole raw text as its key.
                String[] keyValues = uri.getEncodedQuery().split("&");
                // A decode failure stops the loop; pairs added before it stay in the map.
                try {
                    for (String keyValue : keyValues) {
                        int index = keyValue.indexOf("=");
                        String key;
                        if (index > 0) {
                            key = URLDecoder.decode(keyValue.substring(0, index), "UTF-8");
                        } else {
                            key = keyValue;
                        }
                        contentMap.put(key, index > 0 && keyValue.length() > index + 1 ? URLDecoder.decode(keyValue.substring(index + 1), "UTF-8") : "");
                    }
                } catch (Throwable tb) {
                    //do nothing
                }
            }
        }
        try {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof Number || value instanceof Boolean) {
                        contentMap.put(key, value.toString());
                    } else if (value instanceof String) {
                        String valueStr = (String) value;
                        contentMap.put(key, valueStr);
                    }
                }
            }
        } catch (RuntimeException e) {
            //do nothing
        }
        return contentMap;
    }

    /**
     * Query params and extras are read into separate maps, and the PageInfo's stored val_lab is
     * merged into the query map. Both maps are classified, with query results applied after extras
     * so they win on shared keys. The matched keys are then stripped and the leftover query params
     * are added raw. Finally a custom JSONObject carrying the URI as mt_aurl is ensured, and the
     * result is saved back into the PageInfo.
     */
    private Map<String, Object> parseVal_lab(Activity activity) {
        Map<String, Object> val_lab = new HashMap<String, Object>();
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> extraParams = new HashMap<String, String>();
        Uri uri = null;
        Bundle bundle = null;
        // If getIntent fails or returns null, the exception is swallowed and both uri and bundle
        // stay null.
        try {
            uri = activity.getIntent().getData();
            bundle = activity.getIntent().getExtras();
        } catch (Throwable tb) {
            //do nothing
        }

        if (uri != null) {
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                String[] keyValues = uri.getEncodedQuery().split("&");
                try {
                    for (String keyValue : keyValues) {
                        int index = keyValue.indexOf("=");
                        String key;
                        if (index > 0) {
                            key = URLDecoder.decode(keyValue.substring(0, index), "UTF-8");
                        } else {
                            key = keyValue;
                        }
                        // Same parsing as doCalPageContentMap: the key is decoded only when "="
                        // sits after index 0, and a missing or empty value becomes "".
                        String value = index > 0 && keyValue.length() > index + 1 ? URLDecoder.decode(keyValue.substring(index + 1), "UTF-8") : "";
                        queryParams.put(key, value);
                    }
                } catch (Throwable tb) {
                    //do nothing
                }
            }
        }
        if (bundle != null) {
            try {
                for (String key : bundle.keySet()) {
                    Object rawValue = bundle.get(key);
                    // Unlike doCalPageContentMap, every non-null extra is kept, stringified with
                    // toString. Null values are skipped.
                    if (rawValue != null) {
                        extraParams.put(key, rawValue.toString());
                    }
                }
            } catch (Throwable tb) {
            }

        }
        String pageInfoKey = AppUtil.generatePageInfoKey(activity);
        // Stored page values join queryParams before classification, so they go through the same
        // patterns and replace URL params that share a key.
        addPageInfoValLab(pageInfoKey, queryParams);

        // If any step here throws, val_lab keeps whatever had been merged before the failure.
        try {
            // Extras go first, so for any key both results produce, including custom, the
            // query-param result replaces the extras one.
            val_lab.putAll(getBusinessMap(extraParams));
            val_lab.putAll(getBusinessMap(queryParams));
            // Stripping comes after classification so it cannot affect which fields were set.
            tidyMaps(queryParams);
            tidyMaps(extraParams);
            // Only the query side's leftovers reach the top level, for example move_ and channel.
            // Unmatched extras appear only through custom.
            val_lab.putAll(queryParams);
        } catch (Throwable tb) {
        }

        try {
            // mt_aurl is added only when the existing custom is a JSONObject; a custom of any
            // other type is left as it is.
            if (val_lab.containsKey("custom")) {
                Object custom = val_lab.get("custom");
                if (custom instanceof JSONObject) {
                    if (uri != null) {
                        ((JSONObject) custom).put("mt_aurl", uri.toString());
                    }
                }
            } else {
                // When no custom exists, an empty JSONObject is still added, and it gets mt_aurl
                // only if the intent had a URI.
                JSONObject custom = new JSONObject();
                if (uri != null) {
                    custom.put("mt_aurl", uri.toString());
                }
                val_lab.put("custom", custom);
            }
        } catch (Exception e) {
            //do nothing
        }


        //将封装的key与values设置到pageInfo中
        String pageInfoKey2 = AppUtil.generatePageInfoKey(activity);
        // This is the value that onActivityPaused later reads and clears for the page-disappear
        // event.
        synchroValLabToPageInfo(pageInfoKey2, val_lab);


        return val_lab;
    }

    /**
     * Iterates over a copy of the keys because the loop removes from the live key set. Matching
     * here is case-insensitive, like getBusinessInfo, and channel is not removed.
     */
    private void tidyMaps(Map<String, String> map) {
        Set<String> strings = map.keySet();
        // iterate over a copy so that removing entries does not break the iteration
        for (String key : new HashSet<String>(strings)) {
            // Empty keys are left in the map, matching getBusinessInfo, which also skips them.
            if (TextUtils.isEmpty(key)) continue;
            String keyLC = key.toLowerCase();
            // The patterns and their order match getBusinessInfo, so exactly the keys that became
            // business fields are removed. The removed key is the original-case one.
            if (keyLC.matches(PTN_PRODUCT)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_ORDER)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_CAT)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_POI)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_DEAL)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_MOVIE)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_GOODS)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_MAITON)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_COUPON)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_REGION)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_STID)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_CTPOI)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_SEARCH)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_TRACE)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_KEYWORD)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_QUERY)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_ACTIVITY)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_CINEMA)) {
                map.remove(key);
            }  else if (keyLC.matches(PTN_SORT)) {
                map.remove(key);
            } else if (keyLC.matches(PTN_SELECT)) {
                map.remove(key);
            }
        }

    }

    /**
     * Copies the PageInfo's stored val_lab into a string map. Non-custom entries are stringified.
     * Each non-null entry of "custom" is stored under its own key and its key appended to move_.
     * Example: custom {a:1, b:2} gives a="1", b="2" and move_="a&b" in iteration order. Any
     * exception stops the copy, and entries already added stay.
     */
    private void addPageInfoValLab(@NonNull String pageInfoKey, Map<String, String> val_lab) {
        try {
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
            if (pageInfo!= null) {
                Map<String, Object> pageVallab = pageInfo.getValLab();
                for (String key : pageVallab.keySet()) {
                    Object value = pageVallab.get(key);
                    if ("custom".equals(key)) {
                        if (value instanceof Map) {
                            // The cast is unchecked; only the entries' toString is used, so value
                            // types do not matter.
                            Map<String, Object> pageVallabCustom = (Map<String, Object>) value;

                            for (String pageVallabCustomKey : pageVallabCustom.keySet()) {
                                Object pageVallabCustomValue = pageVallabCustom.get(pageVallabCustomKey);

                                if (pageVallabCustomValue != null) {
                                    val_lab.put(pageVallabCustomKey, pageVallabCustomValue.toString());
                                    if (val_lab.containsKey(VAL_LAB_MOVE)) {
                                        String moveValue = val_lab.get(VAL_LAB_MOVE);
                                        val_lab.put(VAL_LAB_MOVE, moveValue + "&" + pageVallabCustomKey);
                                    } else {
                                        val_lab.put(VAL_LAB_MOVE, pageVallabCustomKey);
                                    }
                                }
                            }

                        } else if (value instanceof JSONObject) {
                            // A JSONObject custom is converted to a map first and then handled the
                            // same way as the Map case.
                            Map<String, Object> pageVallabCustom = JsonUtil.jsonObjectToMap((JSONObject) value);

                            for (String pageVallabCustomKey : pageVallabCustom.keySet()) {
                                Object pageVallabCustomValue = pageVallabCustom.get(pageVallabCustomKey);

                                if (pageVallabCustomValue != null) {
                                    val_lab.put(pageVallabCustomKey, pageVallabCustomValue.toString());
                                    if (val_lab.containsKey(VAL_LAB_MOVE)) {
                                        String moveValue = val_lab.get(VAL_LAB_MOVE);
                                        val_lab.put(VAL_LAB_MOVE, moveValue + "&" + pageVallabCustomKey);
                                    } else {
                                        val_lab.put(VAL_LAB_MOVE, pageVallabCustomKey);
                                    }
                                }
                            }
                        }

                    } else {
                        // This can replace a same-named value parsed from the URL query.
                        val_lab.put(key, value.toString());
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Clearing before adding makes the stored val_lab exactly this parse result, so no key from an
     * earlier resume lingers. Failures are swallowed and the PageInfo is left as it was at that
     * point.
     */
    private void synchroValLabToPageInfo(String pageInfoKey, Map<String, Object> val_lab) {
        try {
            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
            if (pageInfo != null) {
                pageInfo.clearValLab();
                pageInfo.addValLab(val_lab);
            }
        } catch (Exception e) {
        }
    }
}

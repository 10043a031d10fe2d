/*
 * Accumulates per-day upload and download byte counts for network requests, split into wifi and
 * mobile, and stores the last few days as a JSON array in shared preferences under "traffic_size".
 * A TrafficStatistics record collects header and body sizes for one request, and its endTraffic
 * hands it to the singleton. The singleton adds the sizes to the current day's counters and, when
 * marked valid, also logs a "net_traffic" monitor event. On construction it loads stored days,
 * drops dates after today and keeps at most four earlier days plus today. Saves happen at most
 * once per three minutes, and shared state is guarded by locking on the class object.
 */
package com.sankuai.xm.monitor.elephant;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.MonitorUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficStatisticsContext {
    /**
     * Minimum gap in milliseconds between saves: 180000 ms is three minutes.
     */
    private static final int UPDATE_INTERVAL = 180000;

    /**
     * Application context shared through a static field; while it is null, updateTrafficSize adds
     * nothing to the counters.
     */
    private static Context context = null;

    /**
     * Counters for the day now being accumulated; its date is a "yyyy-MM-dd" string from getDate.
     */
    private DayTraffic curDayTraffic;
    /**
     * Days keyed by date in insertion order, which is also the order changeDayTrafficToString
     * writes them out.
     */
    private LinkedHashMap<String, DayTraffic> cacheDataMap = new LinkedHashMap<>();

    /**
     * Known dates kept next to cacheDataMap; checKIfNeedSaveToSP reads its last element as the day
     * counted before a date change.
     */
    private List<String> dateKey = new ArrayList<>(10);
    /**
     * Wall-clock time of the last save attempt; starting at zero lets the first call save at once.
     */
    private long updateTime = 0;

    /**
     * Gates only the monitor event in logTrafficStaticsEvent; byte counters are updated whether or
     * not it is set.
     */
    private volatile boolean isValidate = false;

    /**
     * Holder idiom: the instance is built when this class is first touched, through getInstance.
     */
    public static class TrafficStatisticsContextHolder {
        static TrafficStatisticsContext INSTANCE = new TrafficStatisticsContext();
    }

    public void setContext(Context con) {
        if (con != null) {
            // Keeps only the application context, so the static field does not hold on to whatever
            // context was passed in.
            context = con.getApplicationContext();
        }
    }

    /**
     * Stored history is loaded first so that getTodayStatics can find an entry for today.
     */
    private TrafficStatisticsContext() {
        checkAndInitCacheDays();
        DayTraffic dayTraffic = getTodayStatics();
        if (dayTraffic != null) {
            // Continues counting from today's stored totals, built through the
            // DayTraffic(DayTraffic) constructor.
            this.curDayTraffic = new DayTraffic(dayTraffic);
        } else {
            this.curDayTraffic = new DayTraffic();
            // Nothing stored for today: start empty counters stamped with today's date.
            this.curDayTraffic.date = getDate(System.currentTimeMillis());
        }

        MLog.d("TrafficStatisticsContext", "init totleTraffic " + curDayTraffic);
    }

    public static TrafficStatisticsContext getInstance() {
        return TrafficStatisticsContextHolder.INSTANCE;
    }

    public boolean isValidate() {
        return isValidate;
    }

    public void setValidate(boolean isVal) {
        isValidate = isVal;
    }

    /**
     * Same path as TrafficStatistics.endTraffic, but sendTime on the record is left as it was.
     */
    public void endTraffic(TrafficStatisticsContext.TrafficStatistics trafficBean) {
        logTrafficStaticsEvent(trafficBean);
    }

    /**
     * Adds the sizes to the wifi or mobile counter picked by the current network type; any other
     * type adds nothing. Example: type 3 with 100 up and 400 down grows mobileTraffic by those
     * amounts.
     */
    public void updateTrafficSize(long uploadSize,long downloadSize){
        if (context != null) {
            synchronized (TrafficStatisticsContext.class) {
                DayTraffic.Traffic traffic = null;
                // 1: wifi, 2-4: mobile (2G/3G/4G)
                switch (NetMonitor.getNetType(context)) {
                    case 1: {
                        if (curDayTraffic.wifiTraffic == null) {
                            curDayTraffic.wifiTraffic = new DayTraffic.Traffic();
                        }
                        traffic = curDayTraffic.wifiTraffic;
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        if (curDayTraffic.mobileTraffic == null) {
                            curDayTraffic.mobileTraffic = new DayTraffic.Traffic();
                        }
                        traffic = curDayTraffic.mobileTraffic;
                        break;
                    }
                    default:
                        break;
                }

                if (traffic != null) {
                    traffic.uploadSize += uploadSize;
                    traffic.downloadSize += downloadSize;
                    // The total is recomputed from both running sums, so it always equals upload
                    // plus download.
                    traffic.totleSize = traffic.uploadSize + traffic.downloadSize;
                }
            }
            }
            // Sits outside the context check, so a save is attempted on every call whether or not
            // anything was counted.
            checKIfNeedSaveToSP();
    }

    /**
     * Counts the bytes first; only when valid does it log an event with path in value2, upload in
     * value3, download in value4, their sum in value5 and the network label in value6.
     */
    private void logTrafficStaticsEvent(TrafficStatistics trafficBean) {
        updateTrafficSize(trafficBean.getUploadLoadSize(),trafficBean.getDownLoadSize());


        if (!isValidate()) {
            MLog.d("TrafficStatisticsContext", "logTrafficStaticsEvent is invalidate");

        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("value2", trafficBean.path);
            params.put("value3", trafficBean.getUploadLoadSize());
            params.put("value4", trafficBean.getDownLoadSize());
            params.put("value5", trafficBean.getUploadLoadSize() + trafficBean.getDownLoadSize());
            try {
                if (context != null) {
                    // Label kept when the network type is outside 1 to 4.
                    String net = "unkown";
                    switch (NetMonitor.getNetType(context)) {
                        case 1: {
                            net = "wifi";
                            break;
                        }
                        case 2:
                            net = "2G";
                            break;
                        case 3:
                            net = "3G";
                            break;
                        case 4:
                            net = "4G";
                            break;
                        default:
                            break;
                    }
                    // value6 is added only when a context has been set.
                    params.put("value6", net);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            MonitorUtils.logTrafficEvent("net_traffic", params);
        }
    }

    /**
     * Throttled save: returns if less than three minutes passed since the last attempt; otherwise
     * files curDayTraffic under its date, starts a fresh counter when the calendar day changed,
     * and writes the whole map as JSON.
     */
    private void checKIfNeedSaveToSP() {
        boolean isContains = false;
        if (System.currentTimeMillis() - updateTime < UPDATE_INTERVAL) {
            return;
        }

        // Stamped before the write, so a failed save still waits a full interval before the next
        // try.
        updateTime = System.currentTimeMillis();
        String curDate = getDate(System.currentTimeMillis());
        try {

            synchronized (TrafficStatisticsContext.class) {
                if (!TextUtils.isEmpty(curDate)) {
                    // Date already known: only the else branch runs, refreshing the map entry for
                    // today.
                    if (dateKey.contains(curDate)) {
                        isContains = true;
                    }
                }

                if (!isContains) {
                    int len = dateKey.size();
                    String date = null;
                    if (len > 0) {
                        date = dateKey.get(len - 1);
                    }
                    if (!TextUtils.isEmpty(date) && curDayTraffic != null && date.equals(curDayTraffic.date)) {//有前一天的数据,将其添加到cacheMap
                        cacheDataMap.put(date, curDayTraffic);
                    }
                    // After midnight curDayTraffic still carries the previous date, so a new empty
                    // counter is started for today; the previous day's object stays in the map
                    // only if it was filed just above.
                    if (curDayTraffic == null || !curDate.equals(curDayTraffic.date)) {
                        curDayTraffic = new DayTraffic();
                        curDayTraffic.date = curDate;
                    }
                    cacheDataMap.put(curDate, curDayTraffic);
                    // Appended last, so the day now being counted is the last element of dateKey.
                    dateKey.add(curDate);
                } else {
                    if (!TextUtils.isEmpty(curDate)) {
                        // Puts curDayTraffic again because the map may still hold a different
                        // object for today, such as the stored entry the constructor copied from.
                        cacheDataMap.put(curDate, curDayTraffic);
                    }
                }
            }
            // Serialization and the commit run outside the lock.
            String data = changeDayTrafficToString();
            MLog.d("TrafficStatisticsContext", "checKIfNeedSaveToSP " + data);
            ElephantSharedPreference.getInstance().edit().putString("traffic_size", data).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDate(long time) {
        // A new formatter on each call, using the device's default locale and time zone; the
        // "yyyy-MM-dd" form sorts chronologically as a plain string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    private DayTraffic getTodayStatics() {
        String date = getDate(System.currentTimeMillis());
        return getTrafficByDate(date);
    }

    /**
     * Returns the cached entry for a "yyyy-MM-dd" date, or null for an empty date or a day not
     * held; the object returned is the one stored in the map.
     */
    public DayTraffic getTrafficByDate(String date) {
        DayTraffic dayTraffic = null;
        if (TextUtils.isEmpty(date)) {
            return dayTraffic;
        }
        synchronized (TrafficStatisticsContext.class) {
            if (!TextUtils.isEmpty(date)) {
                dayTraffic = cacheDataMap.get(date);
            }
        }
        return dayTraffic;
    }

    /**
     * Rebuilds cacheDataMap and dateKey from storage, then trims them. Example: seven stored
     * dates, all before today: today is added temporarily, sorted to the end, removed again,
     * leaving seven; limit 4 gives k = 3, so the three oldest are dropped.
     */
    private void checkAndInitCacheDays() {
        String traffics = ElephantSharedPreference.getInstance().getString("traffic_size", null);
        if (traffics == null) {
            MLog.d("TrafficStatisticsContext","checkAndInitCacheDays not hava  data");
            synchronized (TrafficStatisticsContext.class) {
                cacheDataMap.clear();
                dateKey.clear();
            }
        } else {
            synchronized (TrafficStatisticsContext.class) {
                initDayTraffic(traffics);

                String str = getDate(System.currentTimeMillis());

                boolean needInsert = false;
                // Today is added temporarily so that indexOf gives a cut point even when nothing
                // was stored for today.
                if (!dateKey.contains(str)) {
                    needInsert = true;
                }
                if (needInsert) {
                    dateKey.add(str);
                }

                Collections.sort(dateKey, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return (o1.compareTo(o2) > 0) ? 1 : -1;
                    }
                });

                // 丢弃晚于今天的日期数据
                int index = dateKey.indexOf(str);
                int size = dateKey.size();
                // Removes every date after today, from the end backward so the lower indices stay
                // valid.
                if (index != -1 && index < size - 1) {
                    for (int i = size - 1; i > index; i--) {
                        String key = dateKey.remove(i);
                        cacheDataMap.remove(key);
                    }
                }

                if (needInsert) {
                    // Removes the temporary date; it was never put in cacheDataMap.
                    dateKey.remove(str);
                }

                /*在日期的基础上加上总数限制：保留今天之前的4天，若有今天的数据则再加1天*/
                int size1 = dateKey.size();
                // Four earlier days are kept, plus one slot when today itself has stored data.
                int len = dateKey.contains(str) ? 1 + 4 : 4;
                // k is the number of oldest dates to drop from the front of the sorted list.
                int k = size1 - len;
                if (k > 0) {
                    // The pre-decrement walks k-1 down to 0, removing from the highest of those
                    // indices first so the remaining ones do not shift.
                    while (--k >= 0) {
                        String key = dateKey.remove(k);
                        cacheDataMap.remove(key);
                    }
                }
            }

            MLog.d("TrafficStatisticsContext", "checkAndInitCacheDays " + cacheDataMap.toString());
        }
    }

    /**
     * Each array element becomes a DayTraffic added to both the map and dateKey in stored order;
     * on a parse error, entries added before the failure are kept.
     */
    private void initDayTraffic(String traffics) {
        JSONArray jsonArr;
        try {
            jsonArr = new JSONArray(traffics);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                DayTraffic dayTraffic = new DayTraffic();
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                dayTraffic.date = jsonObj.optString("date");
                dayTraffic.wifiTraffic = stringToTraffic(jsonObj, "wifi_traffic");
                dayTraffic.mobileTraffic = stringToTraffic(jsonObj, "mobile_traffic");
                cacheDataMap.put(dayTraffic.date, dayTraffic);
                dateKey.add(dayTraffic.date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the section is missing; a missing number inside it reads as 0 through
     * optLong.
     */
    private DayTraffic.Traffic stringToTraffic(JSONObject jsonObj, String type) {
        JSONObject typeJObj = jsonObj.optJSONObject(type);
        DayTraffic.Traffic traffic = null;
        if (typeJObj == null) {
            return null;
        }
        traffic = new DayTraffic.Traffic();
        traffic.downloadSize = typeJObj.optLong("download_size");
        traffic.uploadSize = typeJObj.optLong("upload_size");
        traffic.totleSize = typeJObj.optLong("totle_size");
        return traffic;
    }

    /**
     * Writes one object per map entry with its date and optional mobile_traffic and wifi_traffic
     * sections; returns null when the map is empty, when an entry is null, or on any exception.
     */
    private String changeDayTrafficToString() {
        String result = null;
        int size = cacheDataMap.size();
        if (size == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map.Entry<String, DayTraffic> entry : cacheDataMap.entrySet()) {
                DayTraffic dayTraffic = entry.getValue();
                if (dayTraffic == null) {
                    return null;
                }
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("date", dayTraffic.date);
                DayTraffic.Traffic mobileTraffic = dayTraffic.mobileTraffic;
                JSONObject subObj;
                if (mobileTraffic != null) {
                    subObj = changeTrafficToJson(mobileTraffic);
                    jsonObj.put("mobile_traffic", subObj);
                }

                DayTraffic.Traffic wifiTraffic = dayTraffic.wifiTraffic;
                if (wifiTraffic != null) {
                    subObj = changeTrafficToJson(wifiTraffic);
                    jsonObj.put("wifi_traffic", subObj);
                }
                if (jsonObj != null) {
                    jsonArray.put(jsonObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = null;
        }
        if (jsonArray != null) {
            result = jsonArray.toString();
        }
        return result;
    }

    /**
     * Returns null instead of a partly filled object when a put fails.
     */
    private JSONObject changeTrafficToJson(DayTraffic.Traffic traffic) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("upload_size", traffic.uploadSize);
            jsonObj.put("download_size", traffic.downloadSize);
            jsonObj.put("totle_size", traffic.totleSize);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObj = null;
        }
        return jsonObj;
    }

    /**
     * Size record for one request, filled through chained setters; upload is request header plus
     * body, download is response header plus body.
     */
    public static class TrafficStatistics {
        public String host;
        public String path;
        public String url;
        public long reqHeadSize;
        public long resHeadSize;
        public long reqBodySize;
        public long resBodySize;
        public long totleSize;
        public long urlLen;
        public String netType;

        public long sendTime;
        /**
         * Taken from the uptime clock, unlike sendTime, which uses wall-clock time.
         */
        public long createTime = SystemClock.uptimeMillis();

        public  static TrafficStatistics create() {
            return new TrafficStatistics();
        }

        public TrafficStatistics setURL(String host, String path) {
            this.host = host;
            this.path = path;
            // urlLen is the length of host and path joined without a separator.
            String url = host+path;
            if (!TextUtils.isEmpty(url)) {
                this.urlLen = url.length();
            }
            return this;
        }

        public TrafficStatistics setURL(URL url) {
            if (url != null) {
                this.url = url.toString();
                this.host = url.getHost();
                this.path = url.getPath();
                this.urlLen = url.toString().length();

            } else {
                // A null URL clears all URL fields and the length.
                this.host = this.path = this.url = null;
                this.urlLen = 0;
            }
            return this;
        }

        public TrafficStatistics setRequestHeader(Map<String, List<String>> headerHeader) {
            // The request header size replaces any earlier value.
            this.reqHeadSize = getHeaderMapSize(headerHeader);
            return this;
        }

        public TrafficStatistics setRequestBodyLength(long bodyLen) {
            this.reqBodySize = bodyLen;
            return this;
        }

        public TrafficStatistics setResponseHeader(Map<String, List<String>> headerHeader) {
            // Response header sizes accumulate across calls, unlike the request header and both
            // body sizes, which are replaced.
            this.resHeadSize += getHeaderMapSize(headerHeader);
            return this;
        }

        public TrafficStatistics setResponseBodyLength(long bodyLen) {
            this.resBodySize = bodyLen;
            return this;
        }

        /**
         * Stamps sendTime and feeds this record into the singleton's counters and event.
         */
        public void endTraffic() {
            MLog.d("TrafficStatisticsContext", "TrafficStatistics endTraffic  " + url);
            sendTime = System.currentTimeMillis();
            TrafficStatisticsContext.getInstance().logTrafficStaticsEvent(this);
        }


        @Override
        public String toString() {
            return "TrafficBean{" +
                "host='" + host + '\'' +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", reqHeadSize=" + reqHeadSize +
                ", resHeadSize=" + resHeadSize +
                ", reqBodySize=" + reqBodySize +
                ", resBodySize=" + resBodySize +
                '}';
        }

        public long getUploadLoadSize() {
            return reqHeadSize + reqBodySize;
        }

        public long getDownLoadSize() {
            return resHeadSize+ resBodySize;
        }
    }

    /**
     * Measures headers as the total characters of all keys and values, with no separators counted;
     * a null key counts as empty. Example: key "Host" with value "a.b" gives 4 + 3 = 7.
     */
    public static long getHeaderMapSize(Map<String, List<String>> headerMap) {
        long size;
        if (headerMap == null) {
            size= 0;
        } else {
            StringBuilder sbRequestHeader = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                String key = entry.getKey();
                if (key == null) {
                    key = "";
                }
                sbRequestHeader.append(key);
                List<String> list = entry.getValue();
                for (String value : list) {
                    sbRequestHeader.append(value);
                }
            }
            size= sbRequestHeader.length();
        }
        return size;
    }

}

/*
 * Holds the location SDK's remote configuration: it builds the URL used to fetch it, parses the
 * JSON reply into a LocationConfig, and saves the result in a SharedPreferences file kept
 * separately for each process. getHttpClientRequestUrl reads the saved preferences for a
 * timestamp. updateLocationConfig(Context, String) merges the JSON with the stored values, checks
 * the reply's platform list with isVaild, and only then hands the config to
 * updateConfigPreference, which writes every field in one edit. The same key strings serve as JSON
 * field names and as preference keys.
 */
package com.meituan.android.common.locate.reporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.provider.LocateSdkVersionProvider;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCenter {

    /**
     * Base name of the preferences file; getConfigSharePreference appends the process name to it.
     */
    private static final String CONFIG_CONTER = "location_config_center";

    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000). It is the lowest report interval
     * accepted from the server and the value used when none is stored.
     */
    private static final int INTERVAL_DEFAULT = 10 * 60 * 1000;
    private static final String NEW_CONFIG_URL = "https://config.example/locate/v2/sdk/config";

    /**
     * Keys read by updateLocationConfig serve both as the JSON field names in the server reply and
     * as the preference keys they are saved under, so renaming one changes both the expected reply
     * format and where earlier values are found.
     */
    public static final String ENABLE_REPORT = "enable_report";
    public static final String INTERVAL = "interval";
    public static final String GPS_MODE = "gps_mode";

    public static final String JAR_UPDATE_TIME = "update_time";
    /**
     * Not read from the server JSON. updateLocationConfig copies the stored value into the new
     * config, so updateConfigPreference writes it back unchanged.
     */
    public static final String LAST_JAR_UPDATE_TIME = "last_update_time";
    public static final String VAILD_PLATFORM = "vaild_platform";
    /**
     * Read by getHttpClientRequestUrl as the request timestamp. Nothing in this class writes it,
     * so that parameter only appears once some other writer stores a nonzero value.
     */
    public static final String LAST_TIME_UPDATE_CONFIG =
            "last_time_request_new_config";//本地纪录 上一次请求config的时间戳
    public static final String REPO_URL = "repo_url_new";
    public static final String CLEAR_COLLECTOR_JAR = "clear_collector_jar";
    public static final String LOCATE_WIFI_SCAN_INTERVAL_TIME =
            "loc_wifi_interval";//local定位时Wifi扫描间隔
    public static final String COLLECT_WIFI_SCAN_INTERVAL_TIME = "coll_wifi_interval";//采集Wifi扫描间隔
    public static final String CRASH_DAILY_UPLOAD_LIMIT = "crash_upload_limit";//crashReport日限制

    public static final String COLLECT_INERTIAL_DURATION_TIME = "coll_inert_duration";//采集传感器持续时间
    public static final String COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME =
            "coll_inert_interval";//采集传感器间隔
    public static final String COLLECT_WIFI_SCAN_DURATION_TIME = "coll_wifiscan_duration";//采集Wifi下发持续时间

    public static final String ENABLE_MEGREZ_SENSOR_MODULE = "enable_megrez_1";

    public static final String ENABLE_ALOG_UPLOAD = "enable_alog_upload"; //上报alog开关
    public static final String ALOG_UPLOAD_MOBILE_DATA_VOLUMN = "alog_mobile_data_volumn"; //上传alog用户流量控制阈值
    public static final String IS_UPLOAD_APPLIST = "is_upload_applist"; //上报全量app开关
    public static final String ENABLE_SUBPROCESS_MEGREZ_MODULE =
            "enable_subprocess_megrez"; // megrez运行主子线程控制开关

    public static final String MAX_APPS_COLL = "maxAppsColl";
    public static final String FS_UPLOAD_APPS_MIN = "fs_upload_apps_min";

    public static final String ASSIST_LOC_SERVER_CHANNEL = "assist_loc_channel";
    public static final String ASSIST_LOC_LOCAL_CHANNEL = "assist_loc_local_channel";
    public static final String ASSIST_LOC_MODE = "assist_loc_mode";
    public static final String ASSIST_LOC_INTERVAL = "assist_loc_interval";

    public static final String ENABLE_ALOG_WRITE = "enable_alog_write";//——alog写文件开关
    public static final String MAX_ALOG_UPLOAD_NUMBER_LIMIT =
            "alog_upload_limit";//——alog上传文件的最大个数
    public static final String CTRL_ENABLE_COLLECTOR_JAR =
            "ctrl_enable_collector_jar";//——collector采集总开关
    public static final String ENABLE_REPORT_APP_INFO =
            "enable_report_app_info";//app信息是否拿
    public static final String REPORT_APP_INFO_TIME =
            "report_app_info_time";//拿app信息的频率
    public static final String COLLECT_FILTER_GPS_DISTANCE =
            "collector_filter_gps_distance";//用于控制轨迹采集gps位置的过滤

    public static final String GEARS_ADDITIONAL_INFO_ENABLE =
            "gears_has_additional_info"; //gears接口回来的数据中是否包含高精的额外信息

    public static final String ENABLE_NAVI_REPORT_SENSOR =
            "is_permit_navi_report_sensor"; // 本次导航是否上传传感器数据

    /**
     * The file name is the base name plus the process-name suffix from ProcessInfoProvider. Each
     * process therefore reads and writes its own copy of the configuration, and a config saved in
     * one process is not seen by another.
     */
    public static final SharedPreferences getConfigSharePreference(Context context) {
        String currentProcessName = ProcessInfoProvider.getInstance(context).getDirSafeProcessName();
        SharedPreferences sp = context.getSharedPreferences(CONFIG_CONTER + currentProcessName, Context
                .MODE_PRIVATE);
        return sp;
    }

    /**
     * 构建拉取配置的请求地址
     */
    @SuppressLint("MissingPermission")
    public static String getHttpClientRequestUrl(Context context) {

        // Query parameters are appended in call order, after the fixed appname, platform and
        // protocol version values, so the base URL and those three are the same for every caller.
        Uri baseUrl = Uri.parse(NEW_CONFIG_URL);
        Uri.Builder builder = baseUrl.buildUpon();
        builder.appendQueryParameter("appname", "group");
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("version", "2.8");

        // With a null context, the source app name and version are left out, and the timestamp
        // lookup below also falls back to 0.
        if (null != context) {
            LocateSdkVersionProvider locateSDKInfos = LocateSdkVersionProvider.getInstance();

            builder.appendQueryParameter("source_appname", locateSDKInfos.getAppPackageName());
            builder.appendQueryParameter("source_appver", locateSDKInfos.getAppVersion());
        }

        // A stored value of 0, whether missing or the default, means no timestamp parameter is
        // sent. Any other value is sent as its decimal string.
        long lastUpdate = null == context ? 0 : getConfigSharePreference(context).getLong(LAST_TIME_UPDATE_CONFIG, 0);
        if (lastUpdate != 0) {
            builder.appendQueryParameter("timestamp", String.valueOf(lastUpdate));
        }

        // The Throwable catch covers a null context, a missing TelephonyManager and a denied
        // phone-state permission. In each case the URL is returned without the IMEI parameter
        // instead of failing.
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String imei = tm.getDeviceId();
            builder.appendQueryParameter("IMEI", imei);
        } catch (Throwable e) {

        }
        return builder.toString();
    }

    /**
     * All fields go through one editor and a single apply(), so either the whole config reaches
     * the in-memory preferences or none of it does. apply() writes to disk in the background, so a
     * read right after this call sees the new values in the same process.
     */
    static void updateConfigPreference(Context context, LocationConfig config) {
        if (null == context || null == config) {
            return;
        }
        SharedPreferences preferences = getConfigSharePreference(context);
        preferences
                .edit()
                .putInt(GPS_MODE, config.getGpsMode())
                .putBoolean(ENABLE_REPORT, config.isEnableReport())
                .putString(REPO_URL, config.getRepoUrl())
                .putLong(JAR_UPDATE_TIME, config.getUpdateTime())
                .putLong(LAST_JAR_UPDATE_TIME, config.getLastUpdateJar())
                .putLong(INTERVAL, config.getInterval())
                .putBoolean(CLEAR_COLLECTOR_JAR, config.isClearCollectorJar())
                .putLong(LOCATE_WIFI_SCAN_INTERVAL_TIME, config.getLocateWifiScanInterval())
                .putLong(COLLECT_WIFI_SCAN_INTERVAL_TIME, config.getCollectWifiScanInterval())
                .putInt(CRASH_DAILY_UPLOAD_LIMIT, config.getCrashDailyUploadLimit())
                .putLong(COLLECT_INERTIAL_DURATION_TIME, config.getCollectInertDurationTime())
                .putLong(COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME, config.getCollectInertIntervalTime())
                .putLong(COLLECT_WIFI_SCAN_DURATION_TIME, config.getCollectWifiScanDurationTime())
                .putBoolean(ENABLE_MEGREZ_SENSOR_MODULE, config.isEnableMegrezSensorModule())
                .putBoolean(ENABLE_ALOG_WRITE, config.isEnableAlogWrite())
                .putBoolean(ENABLE_ALOG_UPLOAD, config.isEnableAlogUpload())
                .putLong(ALOG_UPLOAD_MOBILE_DATA_VOLUMN, config.getAlogByMobileDataVolumn())
                .putBoolean(ENABLE_SUBPROCESS_MEGREZ_MODULE, config.isEnableSubprocessMegrez())
                .putInt(MAX_APPS_COLL, config.getMaxAppsColl())
                .putInt(FS_UPLOAD_APPS_MIN, config.getFsAppsMin())
                .putInt(MAX_ALOG_UPLOAD_NUMBER_LIMIT, config.getAlogUploadLimit())
                .putBoolean(ENABLE_REPORT_APP_INFO, config.isReportAppInfo())
                .putLong(REPORT_APP_INFO_TIME, config.getAppInfoReportInterval())
                .putInt(COLLECT_FILTER_GPS_DISTANCE, config.getCollectorGpsMinDistanceFilter())
                .putString(ASSIST_LOC_SERVER_CHANNEL, config.getAssistLocChannel())
                .putBoolean(ENABLE_NAVI_REPORT_SENSOR, config.isEnableNaviReportSensor())
                .apply();
    }

    /**
     * Package-level entry that takes an already built config and drops null input before
     * delegating to updateConfigPreference.
     */
    static void updateLocationConfig(Context context, LocationConfig config) {
        if (null == context || null == config) {
            return;
        }
        updateConfigPreference(context, config);
    }

    /**
     * Parses a server JSON reply into a new config. Keys in the first group fall back to the
     * stored preference when absent; keys in the later group are set only when present. The result
     * is saved only if the platform check passes and no JSON read fails, so a rejected or
     * malformed reply leaves the stored config untouched.
     */
    public static void updateLocationConfig(Context context, String inStr) {

        if (null == context || TextUtils.isEmpty(inStr)) {
            return;
        }

        // Fields not set below keep whatever a fresh LocationConfig starts with, not the
        // previously stored value.
        LocationConfig config = new LocationConfig();

        try {
            JSONObject obj = new JSONObject(inStr);

            // Opened before any field is read, because the fallbacks below read earlier values
            // from it.
            SharedPreferences preferences = getConfigSharePreference(context);

            if (obj.has(ENABLE_REPORT)) {
                config.setEnableReport(obj.getBoolean(ENABLE_REPORT));
            } else {
                config.setEnableReport(preferences.getBoolean(ENABLE_REPORT, false));
            }

            // The server value is clamped from below, not rejected. A reply of 60000 becomes
            // 600000, while 900000 is kept as is.
            if (obj.has(INTERVAL)) {
                long interval = obj.getLong(INTERVAL);
                if (interval < INTERVAL_DEFAULT) {
                    interval = INTERVAL_DEFAULT;
                }
                config.setInterval(interval);
            } else {
                config.setInterval(preferences.getLong(INTERVAL, INTERVAL_DEFAULT));
            }

            // No fallback: when gps_mode is absent, the stored mode is replaced by the new
            // config's starting value.
            if (obj.has(GPS_MODE)) {
                config.setGpsMode(obj.getInt(GPS_MODE));
            }

            if (obj.has(JAR_UPDATE_TIME)) {
                config.setUpdateTime(obj.getLong(JAR_UPDATE_TIME));
            } else {
                config.setUpdateTime(preferences.getLong(JAR_UPDATE_TIME, 0));
            }

            if (obj.has(REPO_URL)) {
                config.setRepoUrl(obj.getString(REPO_URL));
            } else {
                config.setRepoUrl(preferences.getString(REPO_URL, ""));
            }

            if (obj.has(LOCATE_WIFI_SCAN_INTERVAL_TIME)) {
                config.setLocateWifiScanInterval(obj.getLong(LOCATE_WIFI_SCAN_INTERVAL_TIME));
            } else {
                config.setLocateWifiScanInterval(preferences.getLong(LOCATE_WIFI_SCAN_INTERVAL_TIME, 0));
            }

            if (obj.has(COLLECT_WIFI_SCAN_INTERVAL_TIME)) {
                config.setCollectWifiScanInterval(obj.getLong(COLLECT_WIFI_SCAN_INTERVAL_TIME));
            } else {
                config.setCollectWifiScanInterval(preferences.getLong(COLLECT_WIFI_SCAN_INTERVAL_TIME, 0));
            }

            if (obj.has(COLLECT_WIFI_SCAN_DURATION_TIME)) {
                config.setCollectWifiScanDurationTime(obj.getLong(COLLECT_WIFI_SCAN_DURATION_TIME));
            } else {
                config.setCollectWifiScanDurationTime(preferences.getLong(COLLECT_WIFI_SCAN_DURATION_TIME, 0));
            }

            if (obj.has(ALOG_UPLOAD_MOBILE_DATA_VOLUMN)) {
                config.setAlogByMobileDataVolumn(obj.getLong(ALOG_UPLOAD_MOBILE_DATA_VOLUMN));
            } else {
                config.setAlogByMobileDataVolumn(preferences.getLong(ALOG_UPLOAD_MOBILE_DATA_VOLUMN, 0));
            }

            if (obj.has(COLLECT_INERTIAL_DURATION_TIME)) {
                config.setCollectInertDurationTime(obj.getLong(COLLECT_INERTIAL_DURATION_TIME));
            } else {
                config.setCollectInertDurationTime(preferences.getLong(COLLECT_INERTIAL_DURATION_TIME, 0));
            }

            if (obj.has(COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME)) {
                config.setCollectInertIntervalTime(obj.getLong(COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME));
            } else {
                config.setCollectInertIntervalTime(preferences.getLong(COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME, 0));
            }

            if (obj.has(CRASH_DAILY_UPLOAD_LIMIT)) {
                config.setCrashDailyUploadLimit(obj.getInt(CRASH_DAILY_UPLOAD_LIMIT));
            } else {
                config.setCrashDailyUploadLimit(preferences.getInt(CRASH_DAILY_UPLOAD_LIMIT, 0));
            }

            // From here to the platform check, every key except the last-jar time is applied only
            // when present. Missing ones revert to the new config's starting values when saved,
            // not to the stored ones.
            if (obj.has(CLEAR_COLLECTOR_JAR)) {
                config.setClearCollectorJar(obj.getBoolean(CLEAR_COLLECTOR_JAR));
            }
            // Always taken from preferences, since the server reply never carries this key.
            config.setLastUpdateJar(preferences.getLong(LAST_JAR_UPDATE_TIME, 0));

            /**
             * 是否开启megrez传感器模块
             */
            if (obj.has(ENABLE_MEGREZ_SENSOR_MODULE)) {
                config.setEnableMegrezSensorModule(obj.getBoolean(ENABLE_MEGREZ_SENSOR_MODULE));
            }

            if (obj.has(ENABLE_ALOG_UPLOAD)) {
                config.setEnableAlogUpload(obj.getBoolean(ENABLE_ALOG_UPLOAD));
            }
            if (obj.has(ENABLE_SUBPROCESS_MEGREZ_MODULE)) {
                config.setEnableSubprocessMegrez(obj.getBoolean(ENABLE_SUBPROCESS_MEGREZ_MODULE));
            }

            if (obj.has(MAX_ALOG_UPLOAD_NUMBER_LIMIT)) {
                config.setAlogUploadLimit(obj.getInt(MAX_ALOG_UPLOAD_NUMBER_LIMIT));
            }

            if (obj.has(ENABLE_ALOG_WRITE)) {
                config.setEnableAlogWrite(obj.getBoolean(ENABLE_ALOG_WRITE));
            }

            if (obj.has(MAX_APPS_COLL)) {
                config.setMaxAppColl(obj.getInt(MAX_APPS_COLL));
            }

            if (obj.has(FS_UPLOAD_APPS_MIN)) {
                config.setFsAppsMin(obj.getInt(FS_UPLOAD_APPS_MIN));
            }

            if (obj.has(ENABLE_REPORT_APP_INFO)) {
                config.setReportAppInfo(obj.getBoolean(ENABLE_REPORT_APP_INFO));
            }

            if (obj.has(REPORT_APP_INFO_TIME)) {
                config.setAppInfoReportInterval(obj.getLong(REPORT_APP_INFO_TIME));
            }

            if (obj.has(COLLECT_FILTER_GPS_DISTANCE)) {
                config.setCollectorGpsMinDistanceFilter(obj.getInt(COLLECT_FILTER_GPS_DISTANCE));
            }

            if (obj.has(ASSIST_LOC_SERVER_CHANNEL)) {
                config.setAssistLocChannel(obj.getString(ASSIST_LOC_SERVER_CHANNEL));
            }

            if (obj.has(ENABLE_NAVI_REPORT_SENSOR)) {
                config.setNaviReportSensorEnable(obj.getBoolean(ENABLE_NAVI_REPORT_SENSOR));
            }

            // A missing valid-platform field stays null, which isVaild treats as accepted for
            // every platform.
            String vaild_platform = null;
            if (obj.has(VAILD_PLATFORM)) {
                vaild_platform = obj.getString(VAILD_PLATFORM);
            }

            // The check runs after every field is parsed, so a reply for another platform is
            // discarded whole and nothing is written.
            if (!isVaild(vaild_platform, context)) {
                LogUtils.d("ConfigCenter is not vaild vaild_platform " + vaild_platform);
                return;
            }

            updateLocationConfig(context, config);

        } catch (JSONException e) {
            LogUtils.d(e.getLocalizedMessage());
        }
    }

    /**
     * Returns true when the field is null, and otherwise only when one of its semicolon-separated
     * names matches this app's platform name, ignoring case. A null context, a missing
     * ApplicationInfos or an empty platform name always gives false.
     */
    private static boolean isVaild(String vaild_platform, Context context) {
        boolean rse = false;
        if (null == context) {
            LogUtils.d("ConfigCenter isVaild context null");
            return false;
        }

        if (null == vaild_platform) {
            LogUtils.d("ConfigCenter isVaild vaild_platform null so vaild true");
            return true;
        }

        // For example, "android;ios" splits into two entries. An app whose platform name is
        // "Android" matches the first one, and the loop stops there.
        String platform[] = vaild_platform.split(";");
        if (null == platform) {
            LogUtils.d("ConfigCenter isVaild platform null, vaild_platform " + vaild_platform);
            return false;
        }

        if (platform.length < 1) {
            LogUtils.d("ConfigCenter isVaild platform.length < 1, vaild_platform " + vaild_platform);
            return false;
        }

        ApplicationInfos app = ApplicationInfos.getInstance(context);
        if (null == app) {
            LogUtils.d("ConfigCenter isVaild applicationInfos null");
            return false;
        }

        // Without a platform name to compare against, any restricted list is refused rather than
        // accepted.
        if (TextUtils.isEmpty(app.platformName)) {
            LogUtils.d("ConfigCenter isVaild applicationInfos.platformName null");
            return false;
        }

        // Empty entries, such as the middle of "a;;b", are skipped, so they never match.
        for (String tmp : platform) {
            LogUtils.d("ConfigCenter tmp " + tmp);
            if (!TextUtils.isEmpty(tmp)) {
                if (app.platformName.equalsIgnoreCase(tmp)) {
                    rse = true;
                    break;
                }
            }
        }

        LogUtils.d("ConfigCenter isVaild platformName " + app.platformName
                + " vaild_platform " + vaild_platform
                + " isVaild " + rse);
        return rse;
    }

}

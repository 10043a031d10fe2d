/*
 * Sends exception reports to a remote endpoint, capped by a daily quota kept in the config
 * preferences. report packs the stack trace, extra info and device and app details into JSON, then
 * doReport reloads the persisted counter (resetting it when the stored timestamp is not today),
 * checks it against the configured limit, truncates the text and hands it to reportToNetwork.
 * reportToNetwork wraps the text in a code/key/message JSON body, passes its bytes through
 * ReporterUtils.gz and posts them via RetrofitNetworkRequester when one exists, otherwise via the
 * Apache HttpClient. Only a successful send raises and persists the counter. init must supply a
 * context first; until then the limit stays 0 and nothing is sent.
 */
package com.meituan.android.common.locate.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.remote.RetrofitNetworkRequester;
import com.meituan.android.common.locate.reporter.ConfigCenter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {
    /**
     * Preference key for the number of reports sent on the current day.
     */
    private static final String PREF_KEY_HAS_REPORT_TIME = "has_report_time";
    /**
     * Preference key for the time of the last daily reset or the last successful send.
     */
    private static final String PREF_KEY_LAST_REPORT_TIMESTAMPLE = "last_report_stample";
    private static final int CRASH_VERSION = 1;
    private static final int MAX_CRASH_STR_LENGTH = 5000;
    private static final String BASEURL = "https://api.example/locate/v2/sdk/error";

    /**
     * Application context stored by init; every preference read and the device-info lookup go
     * through it.
     */
    private static Context mContext;
    /**
     * May come from init or be created lazily by reportToNetwork when still null.
     */
    private static HttpClient mHttpClient;

    //for report conditions
    private static int mHasReportNumber = 0;
    private static long mLastReportTimeStample = 0;

    /**
     * Reloaded before each report, clamped to 0..50; 0 blocks all reports.
     */
    private static long mMaxReportLimit = 0;

    /**
     * Body template: the fixed code and key are sent with every message.
     */
    private static class uploadBodyPojo {
        public String code = "YOUR_REPORT_CODE";
        public String key = "DroidSdk";

        public String message;
    }

    /**
     * 初始化本类，所有操作依赖context参数读取ConfigCenter当中的开关等信息
     *
     * @param context the global context as input parameter
     * @param httpClient the default network http client,could be null
     */
    public static synchronized void init(Context context, HttpClient httpClient) {
        try {
            if (context != null && context.getApplicationContext() != null) {
                // The application context is stored rather than the given one, so no short-lived
                // component is held by this static field.
                mContext = context.getApplicationContext();
            }
            // A null client is accepted; reportToNetwork then creates a DefaultHttpClient.
            mHttpClient = httpClient;
        } catch (final Throwable e) {
            LogUtils.d("CrashReporter init failed");
        }
    }

    /**
     * 返回包名和版本号
     *
     * @param context the parameter to get the intent data
     * @return String the AppInfo string
     */
    private static String getAppInfo(final Context context) {
        // Yields "no context" for null, "" when the package lookup throws, otherwise
        // "packageName:versionName".
        String result = "";
        if (context == null) {
            result = "no context";
        } else {
            try {
                final String pkName = context.getApplicationContext().getPackageName();

                final PackageManager manager = context.getPackageManager();
                final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

                final String versionName = info.versionName;
                result = pkName + ":" + versionName;
            } catch (final Throwable e) {
                LogUtils.log(CrashReporter.class, e);
            }
        }

        return result;
    }

    /**
     * 重设各个预设变量，包括上报限量，已上报量，上次上报日期等；每次上报都依赖调用本方法
     *
     * @param context the input reference to get the intent data
     * @return void the return type
     */
    private static void refreshRestrictAndCounter(Context context) {

        if (null == context) {
            return;
        }

        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(context);
        if (null == sharedPreferences) {
            return;
        }

        // The limit is read again on every report, so a changed config value applies from the next
        // report on.
        mMaxReportLimit = getReportLimitFromConfigCenter(context);
        mHasReportNumber = sharedPreferences.getInt(PREF_KEY_HAS_REPORT_TIME, 0);
        mLastReportTimeStample = sharedPreferences.getLong(PREF_KEY_LAST_REPORT_TIMESTAMPLE, 0);

        // Example: stored count 5 with a timestamp from yesterday resets the count to 0 and the
        // timestamp to now, both persisted; a stored timestamp of 0 (nothing recorded) also
        // triggers the reset.
        if (!isTheTimeToday(mLastReportTimeStample)) {
            mHasReportNumber = 0;
            sharedPreferences.edit().putInt(PREF_KEY_HAS_REPORT_TIME, mHasReportNumber).apply();

            mLastReportTimeStample = System.currentTimeMillis();
            sharedPreferences.edit().putLong(PREF_KEY_LAST_REPORT_TIMESTAMPLE, mLastReportTimeStample).apply();
        }
    }

    /**
     * 获取配置中心配置参数，
     * 注意加入sp的错误处理，返回值0表示不允许上报，返回值{0,50}都是合理范围
     *
     * @param context the reference to get the intent data
     * @return int the int value of report limit
     */
    private static int getReportLimitFromConfigCenter(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return 0;
        }

        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(context.getApplicationContext());
        if (null == sharedPreferences) {
            return 0;
        }

        // Example: a stored 80 becomes 50, -3 becomes 0, and a missing key gives 0.
        int result = sharedPreferences.getInt("crash_upload_limit", 0);
        if (result < 0) {
            result = 0;
        }
        if (result > 50) {
            result = 50;
        }

        return result;
    }

    /**
     * 判断本日是否是给定的日期(毫秒表示)
     * <p/>
     *
     * @param today_in_millis the long value for time
     * @return boolean the boolean value for result
     */
    private static boolean isTheTimeToday(long today_in_millis) {
        boolean result = false;
        // A zero timestamp means nothing was recorded, so it never counts as today.
        if (today_in_millis == 0) {
            return result;
        }

        try {
            final Calendar today = Calendar.getInstance();
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(today_in_millis);
            // Both year and day-of-year must match in the default time zone; the same day-of-year
            // in another year does not count.
            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                result = true;
            }

        } catch (final Throwable e) {
            LogUtils.log(CrashReporter.class, e);
        }
        return result;
    }

    /**
     * 上报操作的主流程
     *
     * @param exceptionTrace the string for input Throwable info
     * @return void the return type
     */
    private static synchronized void doReport(String exceptionTrace) {

        // Empty input returns before any preference read or network work.
        if (TextUtils.isEmpty(exceptionTrace)) {
            return;
        }

        try {
            // Must run before isReportPermit, which compares the limit and count this call loads.
            refreshRestrictAndCounter(mContext);
            if (!isReportPermit()) {
                return;
            }

            String reportStr = restrictStrLength(exceptionTrace);

            // Only a successful send uses up quota; failed attempts leave the counter unchanged.
            boolean result = reportToNetwork(reportStr);
            if (result) {
                increaseCounter();
            }

        } catch (final Throwable e) {
            LogUtils.log(CrashReporter.class, e);
        }
    }

    /**
     * 限制上报字符串长度
     *
     * @param exceptionTrace the string for input Throwable info
     * @return String the string after restriction
     */
    private static String restrictStrLength(String exceptionTrace) {
        if (exceptionTrace == null) {
            return exceptionTrace;
        }

        // Example: a 7,000-character string is cut to its first 5,000 characters; the cut applies
        // to the whole JSON text.
        if (exceptionTrace.length() > MAX_CRASH_STR_LENGTH) {
            return exceptionTrace.substring(0, MAX_CRASH_STR_LENGTH);
        }

        return exceptionTrace;
    }

    /**
     * 提取异常信息（核心信息为调用栈）
     *
     * @param throwable the throwable to report
     */
    public static void report(final Throwable throwable) {
        // A null throwable is dropped here, while the two-argument overload accepts null.
        if (throwable != null) {
            report(throwable, null);
        }
    }

    /**
     * 上报致命异常信息
     *
     * @param throwable the throwable to report
     * @param extraInfo the extra information as input parameter
     */
    public static void report(@Nullable final Throwable throwable, @Nullable final String extraInfo) {
        try {
            // Failures while building or sending are logged and swallowed here, so callers never
            // see an exception from reporting.
            JSONObject obj = new JSONObject();
            obj.putOpt("stackTrace", Log.getStackTraceString(throwable));
            // putOpt skips null values, so a null extraInfo adds no key.
            obj.putOpt("extraInfo", extraInfo);
            appendSystemInfo(obj);

            doReport(obj.toString());
        } catch (Throwable t) {
            LogUtils.log(CrashReporter.class, t);
        }

    }

    /**
     * 组装本次上报信息
     *
     * @param content the json object for input report data
     * @return void the return type of this method
     */
    @SuppressLint("MissingPermission")
    private static void appendSystemInfo(JSONObject content) {
        String deviceID = null;
        // The device ID stays null when the service or permission is unavailable, and putOpt then
        // omits the IMEI key.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = telephonyManager.getDeviceId();
        } catch (final Throwable e) {
        } // 获取不到时IMEI为null

        // The timestamp is formatted in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = df.format(new Date());

        try {
            content.putOpt("CrashVer", CRASH_VERSION);
            content.putOpt("time", dateStr);
            content.putOpt("deviceModel", Build.MODEL);
            content.putOpt("OSVer", Build.VERSION.RELEASE);
            content.putOpt("AppInfo", getAppInfo(mContext));
            content.putOpt("IMEI", deviceID);
            content.putOpt("isMainProc", ProcessInfoProvider.getInstance(mContext).isInMainProcess());
        } catch (JSONException e) {
            LogUtils.log(CrashReporter.class.getClass(), e);
        }
    }

    /**
     * 判断今日是否还允许上报
     *
     * @return boolean the return type
     */
    private static boolean isReportPermit() {
        // Example: limit 3 with 3 already sent returns false; a limit of 0 refuses every report.
        if (mHasReportNumber >= mMaxReportLimit) {
            return false;
        }

        return true;
    }

    /**
     * 统计已上报次数，并存储到磁盘上
     *
     * @return void the return type of the method
     */
    private static void increaseCounter() {
        // The in-memory count rises even when preferences are unavailable; storing the current
        // time keeps the saved day current, so the next refresh does not reset it.
        mHasReportNumber++;
        if (mContext != null) {
            SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(mContext);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putInt(PREF_KEY_HAS_REPORT_TIME, mHasReportNumber).apply();
                sharedPreferences.edit().putLong(PREF_KEY_LAST_REPORT_TIMESTAMPLE, System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * 设置上报的json对象内容
     *
     * @param logData jsonObj input data
     * @return the json string
     */
    private static String buildRequestJsonBody(final String logData) {
        String bodyStr = null;
        try {
            if (logData != null) {
                final uploadBodyPojo content = new uploadBodyPojo();
                // The replace targets the two-character sequence backslash-n, as escaped newlines
                // appear in JSONObject output, turning each into "|"; replaceAll then removes "=",
                // "#", "&" and literal backslash-t sequences.
                content.message = logData.replace("\\n", "|").replaceAll("(=|#|&|\\\\t)", "");

                final JSONObject forStr = new JSONObject();
                forStr.put("code", content.code);
                forStr.put("key", content.key);
                forStr.put("message", content.message);
                bodyStr = forStr.toString();
            }
        } catch (Throwable t) {
            LogUtils.d("CrashReporter json Exception");
        }

        // Null when logData is null or JSON building fails; reportToNetwork then returns false
        // without sending.
        return bodyStr;
    }

    /**
     * 上报错误信息，优先使用retrofit，否则使用http client
     *
     * @param logData logData input string for logData
     * @return boolean
     */
    private static boolean reportToNetwork(String logData) {
        boolean hasReport = false;
        if (null == mHttpClient) {
            try {
                // The client is created lazily; if creation fails the report is abandoned and
                // counted as not sent.
                mHttpClient = new DefaultHttpClient();
            } catch (Throwable a) {
                LogUtils.log(CrashReporter.class, a);
            }
            if (mHttpClient == null) {
                return hasReport;
            }
        }

        byte[] data = null;

        //raw message 2 json and gzip msg string
        try {
            String bodyStr = buildRequestJsonBody(logData);
            if (bodyStr == null) {
                return hasReport;
            }
            // If encoding or ReporterUtils.gz throws, data stays null and no request is made.
            data = ReporterUtils.gz(bodyStr.getBytes("UTF8"));
        } catch (Throwable e0) {
            LogUtils.d("CrashReporter json or gzip generate exception");
        }

        if (data != null) {
            // Retrofit is used whenever getInstance returns an instance; otherwise the Apache
            // client sends the request.
            RetrofitNetworkRequester retrofitNetworkRequester = RetrofitNetworkRequester.getInstance();
            LogUtils.d("crash report by retrofit");
            try {
                //retrofit request
                if (null != retrofitNetworkRequester) {
                    hasReport = requestByRetrofit(retrofitNetworkRequester, data);
                } else {
                    // apache request
                    hasReport = requestByHttpClient(data);
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }

        return hasReport;
    }

    /**
     * report by retrofit
     *
     * @param retrofitRequester requester object refer
     * @param data              report main body
     * @return boolean
     * @throws IOException
     */
    private static boolean requestByRetrofit(final RetrofitNetworkRequester retrofitRequester, final byte[] data) throws IOException {
        return retrofitRequester.reportException(data);
    }

    /**
     * report by mHttpClient
     *
     * @param data report main body
     * @return boolean
     * @throws IOException
     */
    private static boolean requestByHttpClient(final byte[] data) throws IOException {
        final HttpPost post = new HttpPost(BASEURL);
        // The header tells the server the body bytes went through ReporterUtils.gz.
        post.addHeader("gzipped", "1");

        final ByteArrayEntity entity = new ByteArrayEntity(data);
        post.setEntity(entity);

        final HttpResponse resp = mHttpClient.execute(post);
        // Success needs both HTTP 200 and a response body containing "success". For other status
        // codes the entity is consumed so the client can release the connection.
        if (resp.getStatusLine().getStatusCode() == 200) {
            String respStr = EntityUtils.toString(resp.getEntity(), "UTF-8");
            if (respStr.contains("success")) {
                LogUtils.d("CrashReporter report success");
                return true;
            }
        } else if (resp.getEntity() != null) {
            resp.getEntity().consumeContent();
        }
        return false;
    }
}

/*
 * Uploads statistics logs as one JSON POST, sending each new log together with logs cached in a
 * local database. instance(Context) creates a single shared helper that holds the database
 * manager. report starts a thread per non-empty log, and each thread runs reportInternal. On a 2xx
 * response the cache is cleared; on any other response or any thrown error the new log is cached
 * so a later upload can resend it.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHelper {
    private static final String TAG = StatisticsHelper.class.getSimpleName();

    private static final String REPORT_URL = "https://push.example/sdklog/report";
    private static final String REPORT_URL_BETA = "https://push-beta.example/sdklog/report";
    /**
     * Milliseconds, used for both the connect and the read timeout (15 s each).
     */
    private static final int TIMEOUT = 15000;

    private static StatisticsHelper instance = null;
    /**
     * Static, and set only by the constructor, so it keeps the context from the first instance()
     * call.
     */
    private static Context mContext = null;
    /**
     * Stays null if StatisticsDBManager construction throws, and then reportInternal returns
     * without sending anything.
     */
    private StatisticsDBManager mDbManager;

    private StatisticsHelper(Context context) {
        mContext = context;
        try {
            mDbManager = new StatisticsDBManager(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Only the first call's context is used; later calls get the existing instance whatever
     * context they pass.
     */
    public static synchronized StatisticsHelper instance(Context context) {
        if (instance == null) {
            synchronized (StatisticsHelper.class) {
                if (instance == null) {
                    instance = new StatisticsHelper(context);
                }
            }
        }
        return instance;
    }

    public void report(final String log) {
        if (TextUtils.isEmpty(log))
            return;
        Thread thread = new Thread("Push-StatisticsReportThread") {
            @Override
            public void run() {
                reportInternal(log);
            }
        };
        thread.start();
    }

    /**
     * Synchronized on the instance, so concurrent report threads send one at a time, and each one
     * reads the cache as the previous upload left it.
     */
    private synchronized void reportInternal(final String log) {
        if (mDbManager == null)
            return;
        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            URL reportUrl = null;
            // The beta or production endpoint is chosen again on every upload.
            if (Push.environment.isBeta(mContext)) {
                reportUrl = new URL(REPORT_URL_BETA);
            } else {
                reportUrl = new URL(REPORT_URL);
            }
            // Start time for the duration reported to the monitor below.
            long start = SystemClock.elapsedRealtime();
            conn = (HttpURLConnection) reportUrl.openConnection();
            conn.setRequestProperty("PushToken", Push.getToken(mContext));
            conn.setRequestProperty("SdkVersion", Push.SDK_VERSION);
            conn.setRequestProperty("AppName", Push.appid);
            conn.setRequestProperty("PhoneType", String.valueOf(1));
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            // send the previously cached logs together with the new one
            ArrayList<String> logs = mDbManager.getCachedLogs();
            // The new log goes last, after every cached entry.
            logs.add(log);

            JSONArray logsArray = new JSONArray();
            for (String logStr : logs) {
                // Strings that do not parse as JSON objects are logged and skipped, but they are
                // still counted in logs.size() below.
                try {
                    JSONObject tempObj = new JSONObject(logStr);
                    logsArray.put(tempObj);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            JSONObject logObject = new JSONObject();
            // The body has the form {"logarray":[{...},{...}]}.
            logObject.put("logarray", logsArray);

            os = conn.getOutputStream();
            os.write(logObject.toString().getBytes("UTF-8"));

            // Integer division maps 200–299 to 2, e.g. 204/100 = 2 but 304/100 = 3, which counts
            // as a failure.
            if (conn.getResponseCode() / 100 == 2) {
                Log.i(TAG, "Log sended successfully, count = " + logs.size());
                mDbManager.removeCachedLogs();
            } else {
                Log.i(TAG, "Failed to send log: " + conn.getResponseMessage() + "; cache to database");
                mDbManager.cacheLog(log);
            }

            if (Push.monitor != null) {
                // The response code and the elapsed time are reported, e.g. a start of 1000 and a
                // current reading of 1350 give 350 ms.
                Push.monitor.pv4(0, "pushsdklogreport", 0, 1, conn.getResponseCode(), 0, 0, (int) (SystemClock.elapsedRealtime() - start), null, null, 1);
            }
        } catch (Throwable ex) {
            Log.e(TAG, ex.toString());
            Log.i(TAG, "Failed to send log, cache to database");
            mDbManager.cacheLog(log);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
    }
}

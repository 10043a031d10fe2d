package com.soldedor.ad.feedback;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ad feedback reporter. The ad service is not part of this app: a report is kept in a short
 * in-memory history and written to logcat; the third-party tracking URLs are not called.
 */
public class Reporter {
    private static final String TAG = "MidasReporter";
    private static final int MAX_HISTORY = 50;
    private static final List<String> sHistory = Collections.synchronizedList(new ArrayList<String>());

    private final Context mContext;

    public Reporter(Context context) {
        mContext = context;
    }

    /**
     * act: the feedback action (view, click, ...), feedback: the ad's feedback string.
     */
    public void report(String feedback, int act, List<String> thirdUrls, Map<String, String> extra) {
        String record = "act=" + act + " feedback=" + feedback + " thirdUrls=" + (thirdUrls == null ? 0 : thirdUrls.size())
                + " extra=" + extra;
        synchronized (sHistory) {
            sHistory.add(record);
            while (sHistory.size() > MAX_HISTORY) sHistory.remove(0);
        }
        Log.d(TAG, record);
    }

    public static List<String> history() {
        synchronized (sHistory) {
            return new ArrayList<String>(sHistory);
        }
    }
}

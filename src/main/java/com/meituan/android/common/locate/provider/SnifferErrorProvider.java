/*
 * Collects error text in one static buffer shared across threads, and stores the time of the last
 * report in config preferences so a report is allowed at most once per 24 hours. The buffer
 * methods synchronize on the class, so appends, reads and clears never interleave.
 */
package com.meituan.android.common.locate.provider;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.common.locate.reporter.ConfigCenter;

public class SnifferErrorProvider {

    private static StringBuilder stringBuilder = new StringBuilder();

    public static synchronized void appendError(String error){
        // Messages that are empty or over 2000 chars are dropped, and appends stop once the buffer
        // passes 10000 chars, so it can reach about 12007 chars at most.
        if(!TextUtils.isEmpty(error)&&error.length()<=2000&&stringBuilder.length()<=10000){
            stringBuilder.append(" error:"+error);
        }
    }

    // 在别的线程get，这个线程改变buffer，可能线程不安全，需要同步操作
    public static synchronized void clear(){
        stringBuilder.setLength(0);
        // Also frees the buffer's spare capacity after emptying it.
        stringBuilder.trimToSize();
    }

    public static synchronized String getStoreError() {
        return stringBuilder.toString();
    }

    private static final String TIME_KEY = "last_sniffer_report_time";

    public static void recordTime(){
        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(ContextProvider.getContext());
        sharedPreferences.edit().putLong(TIME_KEY, System.currentTimeMillis()).apply();
    }

    public static boolean isTimeIntervalOk(){
        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(ContextProvider.getContext());
        long recordTime = sharedPreferences.getLong(TIME_KEY, 0);
        // 24*60*60*1000 = 86,400,000 ms; with no recorded time the default 0 makes this true.
        return System.currentTimeMillis()-recordTime > 24*60*60*1000;
    }
}

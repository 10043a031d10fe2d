/*
 * Keeps three per-page switches (page identification, automatic PV and automatic PD) as sets of
 * the page keys that have turned a switch off, so a key never set reads as enabled. One
 * process-wide instance is shared, and every public method is synchronized on it, so a read never
 * overlaps a change made through the private set helper.
 */
package com.meituan.android.common.statistics;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-page switches. Page identification and automatic PV / PD are on for every page until a
 * page turns them off.
 */
public class StatisticsDelegate {
    private static final StatisticsDelegate INSTANCE = new StatisticsDelegate();

    /**
     * Holding the off keys rather than the on keys is what makes the default true:
     * isPageIdentifyEnabled("a") is true until setPageIdentify("a", false) adds "a".
     */
    private final Set<String> identifyOff = new HashSet<String>();
    private final Set<String> autoPVOff = new HashSet<String>();
    private final Set<String> autoPDOff = new HashSet<String>();

    public static StatisticsDelegate getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPageIdentifyEnabled(String pageInfoKey) {
        return !identifyOff.contains(pageInfoKey);
    }

    public synchronized boolean isAutoPVEnabled(String pageInfoKey) {
        return !autoPVOff.contains(pageInfoKey);
    }

    public synchronized boolean isAutoPDEnabled(String pageInfoKey) {
        return !autoPDOff.contains(pageInfoKey);
    }

    public synchronized void setPageIdentify(String pageInfoKey, boolean enable) {
        set(identifyOff, pageInfoKey, enable);
    }

    public synchronized void setAutoPV(String pageInfoKey, boolean enable) {
        set(autoPVOff, pageInfoKey, enable);
    }

    public synchronized void setAutoPD(String pageInfoKey, boolean enable) {
        set(autoPDOff, pageInfoKey, enable);
    }

    private static void set(Set<String> off, String key, boolean enable) {
        // A null key is ignored, so null is never added and always reads as enabled.
        if (key == null) return;
        if (enable) {
            off.remove(key);
        } else {
            off.add(key);
        }
    }
}

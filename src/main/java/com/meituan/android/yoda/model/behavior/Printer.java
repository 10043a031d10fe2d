/*
 * Static helpers that write behaviour-collection events to MFLog under one tag and keep no state
 * between calls. A null view, event or content is logged as a placeholder (-1 for a view, 0 for
 * coordinates or length) instead of being skipped.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.util.MFLog;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * Debug log of the behaviour collection: what was recorded, and the screen it was recorded on.
 */
public class Printer {

    private static final String TAG = "YodaBehavior";

    public static void startLoopPrint() {
        MFLog.i(TAG, "behavior collection started");
    }

    /**
     * The screen as "[width,height,density]", also logged.
     */
    public static String handleScreenInfo(Application application) {
        if (application == null) {
            return "[]";
        }
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // For a 1080 by 1920 screen at density 3.0 this gives "[1080,1920,3.0]"; with a null
        // application the caller gets "[]" and nothing is logged.
        String info = "[" + metrics.widthPixels + "," + metrics.heightPixels + "," + metrics.density + "]";
        MFLog.i(TAG, "screen " + info);
        return info;
    }

    public static void printClick(View view, MotionEvent event) {
        // The coordinates are raw screen positions, not positions relative to the view.
        MFLog.i(TAG, "click view=" + (view == null ? -1 : ViewUtil.getViewIdentity(view))
                + " x=" + (event == null ? 0 : event.getRawX()) + " y=" + (event == null ? 0 : event.getRawY()));
    }

    public static void printSlide(View view) {
        MFLog.i(TAG, "slide view=" + (view == null ? -1 : ViewUtil.getViewIdentity(view)));
    }

    /**
     * Only the length of the input is logged.
     */
    public static void printInput(String traceId, String content) {
        MFLog.i(TAG, "input trace=" + traceId + " length=" + (content == null ? 0 : content.length()));
    }

    public static void printNonCollection() {
    }
}

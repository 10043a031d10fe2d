/*
 * Static logging helper: four level methods forward tag and message to Android's Log while the
 * private flag is set, and report passes a Throwable to the reporter last given to setReporter.
 */
package com.meituan.android.common.utils;

import android.util.Log;

public class MTGuardLog {
	private static boolean flag = true;
	private static IMTGuardReporter reporter = null;
	
	public static void setReporter(IMTGuardReporter reporter) {
		MTGuardLog.reporter = reporter;
	}
	
	/**
	 * Does nothing until a reporter is set; anything the reporter throws is printed here and never
	 * rethrown to the caller.
	 */
	public static void report(Throwable e) {
		if (reporter != null) {
			try {
				reporter.report(e);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void info(String tag, String msg) {
		if (flag) {
			Log.i(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (flag) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (flag) {
			Log.e(tag, msg);
		}
	}

	public static void warning(String tag, String msg) {
		if (flag) {
			Log.w(tag, msg);
		}
	}

}

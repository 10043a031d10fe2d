package com.dianping.base.web.utils;

import com.dianping.app.Environment;

/**
 * Holds the user agent used by web views.
 */
public class WebViewEnvironmentUtils {
	
	private static String userAgent = "dp/com.dianping.merchant.mobile/" + Environment.versionName();
	
	public static String ua() {
		return userAgent;
	}
	
	public static void setUa(String ua) {
		userAgent = ua;
	}
}

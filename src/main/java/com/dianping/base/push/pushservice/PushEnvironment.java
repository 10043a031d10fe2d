/*
 * Abstract configuration that the host app subclasses to supply device ids, notification resources
 * and the debug flag. Its concrete methods keep the chosen server environment under "pushEnv" in
 * ProcessSafePreferences.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

public abstract class PushEnvironment {
	/**
	 * Writes only when the stored value differs, and clears pushToken on each switch. For example,
	 * stored "product" then setBetaEnv(true) gives "beta" and a null token; a repeat call changes
	 * nothing.
	 */
	public void setBetaEnv(Context context, boolean isBeta) {
		try {
			String env = ProcessSafePreferences.getDefault(context).getString("pushEnv", null);
			if (isBeta && !"beta".equals(env)) {
				ProcessSafePreferences.getDefault(context).setString("pushEnv", "beta");
				ProcessSafePreferences.getDefault(context).setString("pushToken", null);
			} else if (!isBeta && !"product".equals(env)) {
				ProcessSafePreferences.getDefault(context).setString("pushEnv", "product");
				ProcessSafePreferences.getDefault(context).setString("pushToken", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * False whenever isDebug is false, whatever is stored; an unset value reads as "product".
	 */
	public boolean isBeta(Context context) {
		boolean result = false;
		if (isDebug()) {
			String env = null;
			try {
				env = ProcessSafePreferences.getDefault(context).getString("pushEnv", "product");
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = "beta".equals(env);
		}
		return result;
	}

	/**
	 * 获取设备相关信息：1、Mac Address 2、Device ID
	 */
	public abstract String getMac();

	public abstract String getDeviceId();

	public abstract int getNotificationWhiteIcon();

	public abstract int getNotificationSmallIcon();

	public abstract int getNotificationIcon();

	public abstract int getNotificationIconBgColor();

	public abstract String getNotificationTitle();

	public abstract String getNotificationUrl();

	public boolean needReportLocation() {
		return false;
	}
	
	public abstract boolean isDebug();
}

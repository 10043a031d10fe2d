package com.dianping.app;

import android.content.Intent;
import android.provider.Settings;

import com.dianping.util.SchemaHelper;
import com.dianping.util.TextUtils;

public class JLAIntentUtils {
	public static void dealWithIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String scheme = intent.getScheme();
		if (!TextUtils.isEmpty(scheme) && scheme.equals("jla")) {
			intent.setPackage(DPApplication.instance().getPackageName());
		}

		String dataString = intent.getDataString();
		if(!TextUtils.isEmpty(dataString) && dataString.equals("setting://wifi")){
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			// Clearing the data and package lets the intent resolve to the system Wi-Fi settings
			// screen instead of a component matching the custom URI or this app.
			intent.setData(null);
			intent.setPackage(null);
		}
		// Uses the data string read before the Wi-Fi rewrite, and runs even when that string is
		// null or empty.
		SchemaHelper.putUrlSchema(dataString);
	}
}

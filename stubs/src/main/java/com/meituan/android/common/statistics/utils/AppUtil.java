// Stand-in for the statistics SDK's app helpers: page keys and package facts.
package com.meituan.android.common.statistics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

    /**
     * One key per page object: its class name and identity hash. A context is first unwrapped to
     * the Activity under it, so views of one page share the page's key.
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) return "";
        Object target = page;
        if (target instanceof Context) {
            Context context = (Context) target;
            while (!(context instanceof Activity) && context instanceof ContextWrapper
                    && ((ContextWrapper) context).getBaseContext() != null
                    && ((ContextWrapper) context).getBaseContext() != context) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) target = context;
        }
        String name = target instanceof Class ? ((Class<?>) target).getName() : target.getClass().getName();
        return name + "@" + Integer.toHexString(System.identityHashCode(target));
    }

    public static String getApplicationName(Context context) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? context.getPackageName() : label.toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public static String getVersionName(Context context) {
        if (context == null) return null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * The four public methods all go through setEnabled. setEnabled builds the ComponentName from the
 * class within this app's package and writes the new state only when it differs from the current
 * one. DONT_KILL_APP keeps the running process alive, and any error is logged rather than thrown.
 */
package com.dianping.base.push.pushservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dianping.base.push.pushservice.Log;

/**
 * Turns the push channels' manifest components on and off. A component the manifest does not
 * declare is left as it is.
 */
public class PushUtils {

    private static final String TAG = PushUtils.class.getSimpleName();

    public static void enableService(Context context, Class<?> service) {
        setEnabled(context, service, true);
    }

    public static void disableService(Context context, Class<?> service) {
        setEnabled(context, service, false);
    }

    public static void enableReceiver(Context context, Class<?> receiver) {
        setEnabled(context, receiver, true);
    }

    public static void disableReceiver(Context context, Class<?> receiver) {
        setEnabled(context, receiver, false);
    }

    private static void setEnabled(Context context, Class<?> component, boolean enabled) {
        try {
            ComponentName cn = new ComponentName(context, component);
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            PackageManager pm = context.getPackageManager();
            // A component never switched reports COMPONENT_ENABLED_STATE_DEFAULT. The first call
            // therefore always writes an explicit state, even when it matches the manifest.
            if (pm.getComponentEnabledSetting(cn) != state) {
                pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
            // An undeclared component makes the package manager throw IllegalArgumentException. It
            // lands here, so the caller carries on.
            Log.i(TAG, "component " + component.getName() + " not switched: " + e);
        }
    }
}

package com.dianping.utils;

import android.content.Context;

import com.dianping.app.DPApplication;

/**
 * The receipt printing settings: whether printing is switched on and how many copies to print,
 * and whether a printer is ready (switched on with a Bluetooth printer connected).
 */
public class PrinterUtils {

    private static final String KEY_SWITCH = "print_switcher";
    private static final String KEY_COUNT = "print_count";

    private PrinterUtils() {
    }

    /**
     * Off until the merchant turns it on.
     */
    public static boolean ifPrintSwitcherOn() {
        return PreferencesUtils.getBoolean(DPApplication.instance(), KEY_SWITCH, false);
    }

    public static boolean ifPrintEnvReady() {
        return ifPrintSwitcherOn() && com.dianping.printer.utils.BluetoothUtils.ifHasEnableBluetoothDevice();
    }

    /**
     * Copies of each receipt; 1 unless set.
     */
    public static int getPrintCount(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(KEY_COUNT, 1);
    }
}

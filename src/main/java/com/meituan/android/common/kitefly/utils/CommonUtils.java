/*
 * Static helpers that read app and device facts (version, package name, SIM operator, meta-data
 * token, process name, Wi-Fi state, labelled network type) and compress bytes with Deflater. Each
 * obtain method caches its result in a static field, but only a non-empty result. So a lookup that
 * failed and gave "" or null is tried again on the next call. The cache fields are not
 * synchronized, so concurrent first calls may each do the lookup.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sankuai.common.utils.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.Deflater;

public class CommonUtils {
    /**
     * PROCESSNAME and TOKEN are public, so a value assigned from outside is returned without any
     * lookup.
     */
    public static String PROCESSNAME;
    public static String TOKEN;
    private static String APP_VERSION;
    private static String PACKAGE_NAME;
    private static String MCCMNC;

    /**
     * Maps the codes from NetWorkUtils.getNetworkType to display labels in Chinese: -2 unknown, -1
     * none, 0 Wi-Fi, 1 wap, 2 to 4 the 2G to 4G generations.
     */
    private static final SparseArray<String> types;

    static {
        types = new SparseArray<>();
        types.put(-2, "未知网络状态");
        types.put(-1, "没有网络");
        types.put(0,  "WIFI网络");
        types.put(1,  "wap");
        types.put(2,  "2G网络");
        types.put(3,  "3G网络");
        types.put(4,  "4G网络");
    }

    /**
     * True only for an active network that is Wi-Fi and available; a null context, no active
     * network or any exception gives false.
     */
    public static boolean isWifiConnected(final Context context) {
        boolean isConnected = false;
        if (null != context) {
            try {
                final ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo info = connec.getActiveNetworkInfo();
                // Flushes this thread's pending Binder commands after the ConnectivityManager IPC.
                Binder.flushPendingCommands();
                isConnected = null != info && info.getType() == ConnectivityManager.TYPE_WIFI && info.isAvailable();
            } catch (final Throwable e) {

            }
        }
        return isConnected;
    }

    public static String obtainAppVersion(final Context context) {
        if (TextUtils.isEmpty(APP_VERSION)) {
            APP_VERSION = obtainAppVersionInner(context);
        }
        return APP_VERSION;
    }

    private static String obtainAppVersionInner(final Context context) {
        String appVersion = "";
        if (null == context) {
            return appVersion;
        }
        try {
            // A null versionName is returned as is, and because isEmpty treats null as empty it is
            // not cached.
            final PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            appVersion = pi.versionName;
        } catch (final Exception e) {
        }
        return appVersion;
    }

    public static String obtainPackageName(final Context context) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = obtainPackageNameInner(context);
        }
        return PACKAGE_NAME;
    }

    private static String obtainPackageNameInner(final Context context) {
        String packageName = "";
        if (null == context) {
            return packageName;
        }
        try {
            packageName = context.getApplicationContext().getPackageName();
        } catch (final Exception e) {
        }
        return packageName;
    }

    public static String obtainMccmnc(final Context context) {
        if (TextUtils.isEmpty(MCCMNC)) {
            MCCMNC = obtainMccmncInner(context);
        }
        return MCCMNC;
    }

    private static String obtainMccmncInner(final Context context) {
        String mccmnc = "";
        try {
            if (null == context) {
                return mccmnc;
            }
            final TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the MCC+MNC digits of the SIM; with no SIM it is empty and ""
            // is returned.
            mccmnc = !TextUtils.isEmpty(mTelephonyManager.getSimOperator()) ? mTelephonyManager.getSimOperator() : "";
        } catch (final Exception e) {

        }
        return mccmnc;
    }


    public static String obtainToken(final Context context) {
        if (TextUtils.isEmpty(TOKEN)) {
            TOKEN = obtainTokenInner(context);
        }
        return TOKEN;
    }

    private static String obtainTokenInner(final Context context) {
        String token = "";
        if (null == context) {
            return token;
        }
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            //获取meta-data段定义的token
            final Bundle bundle = ai.metaData;
            // Reads the kitefly_token entry from the application's manifest meta-data; a missing
            // key yields null, while missing meta-data throws and is turned into "".
            token = bundle.getString("kitefly_token");
            Logw.d("FLY_DEBUG", token);
        } catch (final Throwable e) {
            e.printStackTrace();
            token = "";
        }
        return token;
    }

    public static String obtainProcessName(final Context context) {
        if (TextUtils.isEmpty(PROCESSNAME)) {
            // The context argument is unused; the name comes from the current process itself.
            PROCESSNAME = getCurrentProcessName();
        }
        return PROCESSNAME;
    }

    /**
     * Calls the hidden ActivityThread.currentActivityThread().getProcessName() through reflection;
     * any failure is printed and gives "". This method does not cache; only obtainProcessName
     * does.
     */
    public static String getCurrentProcessName() {
        String tCurrentProcessName = "";
        try {
            final Class<?> tActivityThreadClass = Class.forName("android.app.ActivityThread");
            final Method tCurrentActivityThreadMethod = tActivityThreadClass.getDeclaredMethod("currentActivityThread");
            tCurrentActivityThreadMethod.setAccessible(true);
            final Object tCurrentActivityThread = tCurrentActivityThreadMethod.invoke(null);
            final Method tGetProcessNameMethod = tActivityThreadClass.getDeclaredMethod("getProcessName");
            tGetProcessNameMethod.setAccessible(true);
            tCurrentProcessName = (String) tGetProcessNameMethod.invoke(tCurrentActivityThread);
        } catch (final Throwable x) {
            x.printStackTrace();
        }
        return tCurrentProcessName;

    }

    private static void safeClose(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses the whole input at the given Deflater level by draining the deflater into a
     * 1024-byte buffer until finished. Example: 3000 bytes of output arrive as chunks of 1024,
     * 1024 and 952.
     */
    public static byte[] deflateCompress(final byte[] inputByte, final int level) {
        final byte[] compressByte;
        final Deflater deflater = new Deflater(level);
        deflater.setInput(inputByte);
        deflater.finish();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] outputByte = new byte[1024];
        int len;
        try {
            while (!deflater.finished()) {
                len = deflater.deflate(outputByte);
                bos.write(outputByte, 0, len);
            }
            bos.flush();
            // end() frees the deflater's native memory; the result is read from bos after closing,
            // which a ByteArrayOutputStream allows.
            deflater.end();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(bos);
        }
        compressByte = bos.toByteArray();

        return compressByte;

    }

    /**
     * Returns null for any code that has no label in types.
     */
    public static String convertNetworkType(final Context context) {
        final int type = NetWorkUtils.getNetworkType(context);
        return types.get(type);
    }
}

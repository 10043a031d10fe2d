package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Where the uuid is found and kept: this app's preferences, other apps' uuid providers, and a
 * newly made id when none exists (there is no uuid server here).
 */
class UUIDHelper {
    static final String SP_NAME = "mtuuid";
    static final String KEY_UUID = "uuid";
    private static final UUIDHelper INSTANCE = new UUIDHelper();

    private final EventLogProvider eventLogProvider = new EventLogProvider();

    static UUIDHelper getInstance() {
        return INSTANCE;
    }

    EventLogProvider getEventLogProvider() {
        return eventLogProvider;
    }

    static String getUUIDFromLocal(Context context) {
        return getFromPreference(context);
    }

    static String getFromPreference(Context context) {
        if (context == null) return null;
        return prefs(context).getString(KEY_UUID, null);
    }

    /**
     * A uuid is 32 to 128 hex characters.
     */
    static boolean checkUUIDValid(String uuid) {
        return !TextUtils.isEmpty(uuid) && uuid.matches("[0-9A-Fa-f]{32,128}");
    }

    /**
     * Makes a new uuid (64 upper-case hex characters), stores and returns it.
     */
    static String registerFromServer(Context context) {
        String uuid = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").toUpperCase(Locale.US);
        if (context != null) saveToSelf(context, uuid);
        return uuid;
    }

    /**
     * The uuid file of a package's files folder, when it can be read.
     */
    static String getFromGlobalReadOnlyFile(String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        File file = new File("/data/data/" + packageName + "/files/mtuuid");
        if (!file.canRead()) return null;
        java.io.FileInputStream in = null;
        try {
            in = new java.io.FileInputStream(file);
            byte[] bytes = new byte[(int) Math.min(file.length(), 256)];
            int n = in.read(bytes);
            return n <= 0 ? null : new String(bytes, 0, n, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (Exception ignored) { }
        }
    }

    static String getFromOtherAppByContentProvider(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MTCommonDataProvider.getUri(packageName, 1), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Nothing is kept on external storage here.
     */
    static String getFromSdcardEncrypted(Context context) {
        return null;
    }

    /**
     * Only this app itself may overwrite its uuid.
     */
    static boolean checkCallingPackageValid(ContentProvider provider) {
        if (provider == null || provider.getContext() == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return false;
        String caller = provider.getCallingPackage();
        return provider.getContext().getPackageName().equals(caller);
    }

    static void saveToSelf(Context context, String uuid) {
        if (context == null || !checkUUIDValid(uuid)) return;
        prefs(context).edit().putString(KEY_UUID, uuid).apply();
    }

    /**
     * Stores the uuid here and hands it to the other apps' providers.
     */
    static void saveToAll(Context context, String uuid) {
        if (context == null || !checkUUIDValid(uuid)) return;
        saveToSelf(context, uuid);
        for (String packageName : PackageHelper.getPackageNameList(context)) {
            if (packageName.equals(context.getPackageName())) continue;
            try {
                ContentValues values = new ContentValues();
                values.put("uuid", uuid);
                context.getContentResolver().update(MTCommonDataProvider.getUri(packageName, 3), values, null, null);
            } catch (Exception ignored) {
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Failures of the uuid module go to logcat.
     */
    static class EventLogProvider {
        void throwableReport(Throwable throwable) {
            Log.w("mtuuid", "uuid error", throwable);
        }
    }
}

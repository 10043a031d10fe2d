/*
 * Keeps two in-memory, newest-first histories of launch schema strings. Every start, create and
 * resume call adds a labelled, timestamped entry to listSchemaAll, and create also adds the bare
 * string to listSchema. Both lists are public static and are trimmed from the oldest end. In debug
 * mode each entry is logged, and for "dianping" URIs so are the query parameter names.
 */
package com.dianping.util;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * 用来采集启动schema
 */

public class SchemaHelper {
    private static final String TAG = SchemaHelper.class.getSimpleName();

    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Activity 创建时的 schema
     */
    public static final LinkedList<String> listSchema = new LinkedList<>();
    /**
     * APP 启动到可交互的 schema
     */
    public static final LinkedList<String> listSchemaAll = new LinkedList<>();

    /**
     * 开始启动
     */
    public static void putUrlSchema(String urlSchema) {
        if (!TextUtils.isEmpty(urlSchema)) {
            putUrlSchemeInternal("start: " + urlSchema);
        }
    }

    /**
     * ActivityCreate
     */
    public static void putUrlSchemaOnCreate(String urlSchema) {
        if (!TextUtils.isEmpty(urlSchema)) {
            putUrlSchemeInternal("create: " + urlSchema);

            Log.d(TAG, "urlSchema: " + urlSchema);
            showUrlSchemeParams(urlSchema);

            // The size is checked before adding, so the list peaks at 11 entries: at 11 the oldest
            // is dropped and the new one brings it back to 11.
            if (listSchema.size() > 10) {
                listSchema.removeLast();
            }
            listSchema.addFirst(urlSchema);
        }
    }

    @Deprecated
    public static void putUrlSchemaOnShow(String urlSchema) {
        // do nothing
    }

    public static void putUrlSchemaOnResume(String urlSchema) {
        if (!TextUtils.isEmpty(urlSchema)) {
            putUrlSchemeInternal("show: " + urlSchema);
        }
    }

    /**
     * 将 schema 记录到 listSchemaAll，包含时间
     */
    private static void putUrlSchemeInternal(String urlSchema) {
        if (!TextUtils.isEmpty(urlSchema)) {
            // The same check-then-add pattern caps this list at 21 entries.
            if (listSchemaAll.size() > 20) {
                listSchemaAll.removeLast();
            }
            // Each entry is the prefixed schema, a space, then the current time in yyyy-MM-dd
            // HH:mm:ss form.
            listSchemaAll.addFirst(urlSchema + " " + fmt.format(new Date(DateUtils.currentTimeMillis())));

            if (isDebug()) {
                Log.d(TAG, "putUrlSchemeInternal: " + urlSchema + " " + fmt.format(new Date(DateUtils.currentTimeMillis())));
            }
        }
    }

    private static void showUrlSchemeParams(String urlSchema) {
        if (isDebug() && !TextUtils.isEmpty(urlSchema)) {
            final Uri uri = Uri.parse(urlSchema);
            // Only "dianping" URIs are broken down, and only parameter names, not their values,
            // reach the log.
            if ("dianping".equals(uri.getScheme())) {
                final String host = uri.getHost();
                final Set<String> names = uri.getQueryParameterNames();
                final StringBuilder builder = new StringBuilder();
                for (final String name : names) {
                    builder.append(" param: " + name);
                }
                Log.d(TAG, "showUrlSchemeParams: scheme: " + host + builder.toString());
            }
        }
    }

    private static boolean isDebug() {
        // Debug output is on whenever Log.LEVEL is below Integer.MAX_VALUE.
        return Log.LEVEL < Integer.MAX_VALUE;
    }
}

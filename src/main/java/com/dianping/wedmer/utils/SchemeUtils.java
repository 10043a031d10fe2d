package com.dianping.wedmer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens the app's pages by scheme url ("dpwedmer://" + host) instead of by activity class. The
 * hosts are the wedmer_scheme_* string values.
 */
public class SchemeUtils {

    private static final String SCHEME = "dpwedmer://";
    private static final String WEB_SCHEME = SCHEME + "web";

    private SchemeUtils() {
    }

    /**
     * The app scheme with its separator, "dpwedmer://", so scheme() + host is a page url.
     */
    public static String scheme() {
        return SCHEME;
    }

    /**
     * Opens a scheme url or an http(s) page (in the app's web page). A null or empty url is
     * ignored.
     */
    public static void start(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                url = WEB_SCHEME + "?url=" + URLEncoder.encode(url, "utf-8");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            Log.e("start web url fail: ", url);
        }
    }

    /**
     * Opens the page of a ready intent (url and extras set by the caller).
     */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the page whose host is the string resource hostId.
     */
    public static void start(Context context, int hostId) {
        start(context, scheme() + context.getString(hostId));
    }

    /**
     * Opens the page whose host is the string resource hostId with the extras and flags of
     * baseIntent (its action and data are replaced).
     */
    public static void start(Context context, int hostId, Intent baseIntent) {
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.setData(Uri.parse(scheme() + context.getString(hostId)));
        context.startActivity(baseIntent);
    }

    /**
     * As start(context, hostId, baseIntent), for a result; nothing is started unless context is
     * an Activity.
     */
    public static void startForResult(Context context, int hostId, Intent baseIntent, int requestCode) {
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.setData(Uri.parse(scheme() + context.getString(hostId)));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(baseIntent, requestCode);
        }
    }

    /**
     * Opens the scheme url for a result; nothing is started unless context is an Activity.
     */
    public static void startForResult(Context context, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }
}

/*
 * Builds ACTION_VIEW intents from app-scheme URLs and starts activities with them. An http(s) link
 * is wrapped into the web scheme, with the whole link URL-encoded as its url query parameter; any
 * other string is parsed as given. The int overloads join the app scheme from a string resource
 * with a path read from another string resource. The startForResult variants launch only when the
 * context is an Activity; for any other context they do nothing.
 */
package com.dianping.merchant.wed.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SchemeUtils {
        /**
         * Filled lazily by scheme() on its first call and reused after that.
         */
        private static String scheme;
        private static String webScheme;

        private static String webScheme() {
            if (webScheme == null) {
                webScheme = "dpwedmer://web";
            }
            return webScheme;
        }

        public static String scheme() {
            if (scheme == null) {
                // Reads from the application instance rather than a caller's context, so it works
                // before any screen exists.
                scheme = MerApplication.instance().getString(R.string.wedmer_app_scheme);
            }
            return scheme;
        }

        /**
         * N路梳理之scheme跳转，允许跳web Activity
         *
         * @param context
         * @param url:http(s)链接或scheme两种格式
         */
        public static void start(Context context, String url) {
            // A null or empty url starts nothing.
            if (!TextUtils.isEmpty(url)) {
                try {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        url = webScheme() + "?url=" + URLEncoder.encode(url, "utf-8");//传递的参数要encode，然后设置给intent
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    // Only the encoding failure is caught here; the activity is not started in
                    // that case.
                    Log.e("start web url fail: ", url);
                }
            }
        }

        /**
         * 通过schema启动页面，实现解耦(schemaId需要从string.xml读)
         * @param context
         * @param schemaId
         */
        public static void start(Context context, int schemaId) {
            String urlSchema = scheme() + "://" + context.getString(schemaId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSchema));
            context.startActivity(intent);
        }

        /**
         * 通过schema启动页面，实现解耦
         * @param context
         * @param schemaId
         */
        public static void start(Context context, int schemaId, Intent baseIntent) {
            String urlSchema = context.getString(R.string.wedmer_app_scheme) + "://" + context.getString(schemaId);
            // Replaces any action and data already on baseIntent but keeps its extras and flags.
            baseIntent.setAction(Intent.ACTION_VIEW);
            baseIntent.setData(Uri.parse(urlSchema));
            context.startActivity(baseIntent);
        }

        /**
         * 通过schemaId跳转到指定页面并获取返回结果(schemaId需要从string.xml读)
         *
         * @param context
         * @param schemaId
         * @param requeseId
         */
        public static void startForResult(Context context, int schemaId, Intent baseIntent, int requeseId) {
            String urlSchema = context.getString(R.string.wedmer_app_scheme) + "://" + context.getString(schemaId);
            baseIntent.setAction(Intent.ACTION_VIEW);
            baseIntent.setData(Uri.parse(urlSchema));
            // A non-Activity context cannot receive results, so the call is silently skipped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(baseIntent, requeseId);
            }
        }

        /**
         * 通过schema字符串跳转到指定页面并获取返回结果
         * 调用示例：startForResult(getActivity(), scheme, REQ_PHOTO_ALBUM);
         *
         * @param context
         * @param scheme
         * @param requestCode
         */
        public static void startForResult(Context context, String scheme, int requestCode) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The string must already be a full URI with scheme and path; it is not wrapped or
            // encoded.
            intent.setData(Uri.parse(scheme));
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

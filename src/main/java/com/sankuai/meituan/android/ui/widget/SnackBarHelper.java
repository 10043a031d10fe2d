/*
 * Carries a short message from a closing activity back to the activity that launched it, where it
 * appears as a snackbar. The launcher's startActivity or startActivityForResult stamps the intent
 * with an action string built from the launcher's hashCode and registers a SnackBarReceiver for
 * that action on LocalBroadcastManager. The launched activity later calls finish, which reads that
 * action from its own intent, broadcasts the message and a showBottom flag to it, then finishes. A
 * message can be cached earlier under a hashCode with putMessage, and the one-argument finish
 * picks it up.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

public class SnackBarHelper {
    /**
     * Cache of pending messages keyed by a hashCode, normally the launched activity's. putMessage
     * overwrites any earlier entry for the same key, and an entry stays until removeMessage or the
     * one-argument finish clears it.
     */
    private static SparseArray<String> messageMap = new SparseArray<>();

    /**
     * Intent extra keys. FILTER carries the broadcast action from the launcher to the launched
     * activity, and MESSAGE travels in the broadcast. SHOW_BOTTOM is read from the launched
     * activity's intent, so the launcher must put it on the intent before starting.
     */
    public final static String SNACK_BAR_FILTER = "filter";
    public final static String SNACK_BAR_MESSAGE = "message";
    public final static String SNACK_BAR_SHOW_BOTTOM = "showBottom";

    /**
     * 替代activity的startActivity(Intent)方法
     *
     * @param from
     * @param intent
     */
    public static void startActivity(Activity from, Intent intent) {
        if (from == null || from.isFinishing() || intent == null) {
            return;
        }
        // The action is the launcher's hashCode in decimal, e.g. 123456 becomes "123456", so the
        // broadcast reaches the receivers registered under this launcher's hashCode.
        String filter = Integer.toString(from.hashCode());
        intent.putExtra(SNACK_BAR_FILTER, filter);
        IntentFilter intentFilter = new IntentFilter(filter);
        BroadcastReceiver receiver = new SnackBarReceiver(from);
        // Registered before the start, so a listener exists when the started activity's finish()
        // broadcasts. The receiver unregisters itself after handling a broadcast, or here when the
        // start fails.
        LocalBroadcastManager.getInstance(from).registerReceiver(receiver, intentFilter);

        if (!realStartActivity(from, intent)) {
            LocalBroadcastManager.getInstance(from).unregisterReceiver(receiver);
        }
    }

    /**
     * 替代activity的startActivityForResult(Intent, int)
     *
     * @param from
     * @param intent
     * @param requestCode
     */
    public static void startActivityForResult(Activity from, Intent intent, int requestCode) {
        if (from == null || from.isFinishing() || intent == null) {
            return;
        }
        String filter = Integer.toString(from.hashCode());
        intent.putExtra(SNACK_BAR_FILTER, filter);
        IntentFilter intentFilter = new IntentFilter(filter);
        BroadcastReceiver receiver = new SnackBarReceiver(from);
        LocalBroadcastManager.getInstance(from).registerReceiver(receiver, intentFilter);

        // realStartActivityForResult reports false only when the start throws; the receiver is
        // then dropped at once, as in startActivity.
        if (!realStartActivityForResult(from, intent, requestCode)) {
            LocalBroadcastManager.getInstance(from).unregisterReceiver(receiver);
        }
    }

    /**
     * 替代activity的finish()方法
     *
     * @param from
     */
    public static void finish(Activity from) {
        // The message is read before it is removed, so the cached text is sent once. getMessage
        // yields an empty string when nothing is cached; an empty message is still broadcast, but
        // the receiver shows nothing for it.
        String message = getMessage(from);

        //移除缓存
        removeMessage(from);

        finish(from, message);
    }

    /**
     * 替代activity的finish()方法
     *
     * @param from
     * @param message
     */
    public static void finish(Activity from, String message) {
        if (from == null) {
            return;
        }
        Intent fromIntent = from.getIntent();
        String filter = fromIntent.getStringExtra(SNACK_BAR_FILTER);
        boolean showBottom = fromIntent.getBooleanExtra(SNACK_BAR_SHOW_BOTTOM, false);
        // An activity not started through this helper has no filter extra, so it only finishes and
        // no broadcast goes out.
        if (!TextUtils.isEmpty(filter)) {
            Intent intent = new Intent();
            intent.putExtra(SNACK_BAR_MESSAGE, message);
            intent.putExtra(SNACK_BAR_SHOW_BOTTOM, showBottom);
            intent.setAction(filter);
            LocalBroadcastManager.getInstance(from).sendBroadcast(intent);
        }
        from.finish();
    }

    /**
     * 保存需要展示的message
     *
     * @param context
     * @param message
     */
    public static void putMessage(Context context, String message) {
        putMessage(context.hashCode(), message);
    }

    /**
     * 保存需要展示的message
     *
     * @param hashCode
     * @param message
     */
    public static void putMessage(int hashCode, String message) {
        messageMap.put(hashCode, message);
    }

    /**
     * 保存需要展示的message
     *
     * @param context
     * @param resId
     */
    public static void putMessage(Context context, @StringRes int resId) {
        putMessage(context, context.getString(resId));
    }

    /**
     * 移除message的缓存
     *
     * @param context
     */
    public static void removeMessage(Context context) {
        messageMap.remove(context.hashCode());
    }

    /**
     * 移除message的缓存
     *
     * @param hashCode
     */
    public static void removeMessage(int hashCode) {
        messageMap.remove(hashCode);
    }

    /**
     * 获取message的缓存
     *
     * @param context
     */
    public static String getMessage(Context context) {
        // Null and empty both map to an empty string, so callers never get null.
        String message = messageMap.get(context.hashCode());
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        return message;
    }

    /**
     * Any exception from the start, not only ActivityNotFoundException, is printed and turned into
     * a false result, which makes the caller unregister its receiver.
     */
    private static boolean realStartActivity(Context context, Intent intent) {
        boolean bResult = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            bResult = false;
            e.printStackTrace();
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }
        return bResult;
    }

    private static boolean realStartActivityForResult(Context context, Intent intent, int requestCode) {
        boolean bResult = true;
        if (context != null) {
            try {
                if (context instanceof Activity) {
                    Activity fa = (Activity) context;
                    fa.startActivityForResult(intent, requestCode);
                }
            } catch (ActivityNotFoundException e) {
                bResult = false;
                e.printStackTrace();
            } catch (Exception e) {
                bResult = false;
                e.printStackTrace();
            }
        }
        return bResult;
    }
}

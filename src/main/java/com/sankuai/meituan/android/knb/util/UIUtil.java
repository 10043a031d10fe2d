/*
 * Shows brief messages through SnackbarBuilder, anchored to an Activity or a View. The short and
 * long helpers pass duration codes -1 and 0. Errors are swallowed unless KNBWebManager.isDebug()
 * is true, in which case they are rethrown. Also checks whether an Activity is still usable.
 */
package com.sankuai.meituan.android.knb.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

/**
 * Desc: Toast工具类
 */
public final class UIUtil {

    public static void showToast(Activity activity, CharSequence content, int duration) {
        try {
            new SnackbarBuilder(activity, content, duration).show();
        } catch (Throwable r) {
            if (KNBWebManager.isDebug()) {
                throw r;
            }
        }
    }

    public static void showToast(View view, CharSequence content, int duration) {
        try {
            new SnackbarBuilder(view, content, duration).show();
        } catch (Throwable r) {
            if (KNBWebManager.isDebug()) {
                throw r;
            }
        }
    }

    // -1: short duration
    public static void showShortToast(Activity activity, CharSequence content) {
        showToast(activity, content, -1);
    }

    // 0: long duration
    public static void showLongToast(Activity activity, CharSequence content) {
        showToast(activity, content, 0);
    }

    /**
     * The View overloads use the same duration codes as the Activity ones.
     */
    public static void showShortToast(View view, CharSequence content) {
        showToast(view, content, -1);
    }

    public static void showLongToast(View view, CharSequence content) {
        showToast(view, content, 0);
    }

    /**
     * 检查activity是否活着
     *
     * @param activity 需要判断的activity
     * @return true, activity没有被finish, false, activity被finish了
     */
    public static boolean isActivityLive(final Activity activity) {
        // A null activity counts as not live.
        boolean isLive = null != activity && !activity.isFinishing();
        if (isLive) {
            // isDestroyed exists only from API 17, so on older versions only isFinishing is
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isLive = !activity.isDestroyed();
            }
        }
        return isLive;
    }

}

/*
 * Static helpers with no shared state. Each method checks its input first and falls back to false,
 * a no-op or the default code rather than throwing.
 */
package com.meituan.epassport.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers of the sign-in screens: network state, soft keyboard and country codes.
 */
public class AccountUtils {

    /**
     * Country code used when the text holds none.
     */
    private static final int DEFAULT_I18N_CODE = 86;

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        // A missing service and a missing active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // When no view has focus, the decor view supplies the window token instead.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        hideSoftInput(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether the keyboard covers part of the activity's window.
     */
    public static boolean isSoftKeyboardShown(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int height = root.getRootView().getHeight();
        // The keyboard counts as shown when the space below the visible frame exceeds 15% of the
        // root height. For a 2000 px root, r.bottom must be under 1700. A height of 0, before
        // layout, gives false.
        return height > 0 && height - r.bottom > height * 0.15f;
    }

    /**
     * The country code of a text like "+86": 86. A text without digits gives 86.
     */
    public static int getI18nCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return DEFAULT_I18N_CODE;
        }
        // Every non-digit is dropped, so "+86" and "(86)" both give 86. "+1-204" gives 1204,
        // because the digits are joined.
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return DEFAULT_I18N_CODE;
        }
        try {
            // A digit run too long for an int, such as twelve digits, throws here and falls back
            // to 86.
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return DEFAULT_I18N_CODE;
        }
    }
}

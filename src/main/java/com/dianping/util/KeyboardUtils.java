/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager;
 * hideSoftKeyboard is the same call as hideKeyboard.
 */
package com.dianping.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void popupKeyboard(View view) {
        // Focus comes first, so the keyboard is shown for this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        hideKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the view's window token, so the view should be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

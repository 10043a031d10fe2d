/*
 * Static helpers for the login screens: showing and hiding the soft keyboard through
 * InputMethodManager, checking that a view owner's activity is still running, testing groups of
 * strings for emptiness, and asserting that a call is on the main thread. The helpers hold no
 * state and can be called in any order.
 */
package com.meituan.epassport.core.extra;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.epassport.core.basis.ViewControllerOwner;

public class Utils {

    public static void hideKeybroad(Activity activity, EditText editText) {
        if (null != activity) {
            InputMethodManager imm
                = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            // With an EditText, its window token is used with HIDE_IMPLICIT_ONLY; without one, the
            // decor view's token is used with no flags.
            if (editText != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * 显示软键盘
     *
     * @param context
     * @param editText
     */
    public static void showKeybroad(Context context, EditText editText) {
        if (editText != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                // SHOW_FORCED opens the keyboard even if the user did not ask for it; any
                // exception from the call is swallowed, so a failure just leaves the keyboard
                // closed.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
            }
        }

    }

    /**
     * 判断出入的界面是否存活
     *
     * @param owner 界面
     */
    public static boolean isAlive(ViewControllerOwner<?> owner) {
        // An owner counts as alive only with a non-null activity that is not finishing; a null
        // owner or a missing activity gives false.
        return owner != null && owner.getActivity() != null && !owner.getActivity().isFinishing();
    }

    /**
     * 判断一组字符串是否有为空的情况
     *
     * @param strings 传入字符串数组
     * @return 是否为空
     */
    public static boolean isEmpty(String... strings) {
        // Stops at the first null or empty entry, e.g. ("a", "", "b") returns true at the second;
        // called with no arguments it returns false.
        boolean isEmpty = false;
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * check whether current thread is main thread or not.
     */
    public static void checkMainThread() {
        // A worker thread without a Looper gets null from myLooper and also fails this comparison.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "the login method must be invoked in main thread. the current thread is " + Thread
                            .currentThread().getName());
        }
    }

    /**
     * 检查是否有字符串为空
     *
     * @param str 待检查的字符串
     * @return 是否有空字符串
     */
    public static boolean checkEmptyString(final CharSequence... str) {
        // Same early-exit rule as isEmpty, but for any CharSequence, so EditText text can be
        // checked without converting it to a String.
        boolean hasEmptyCharacter = false;
        for (CharSequence text : str) {
            if (TextUtils.isEmpty(text)) {
                hasEmptyCharacter = true;
                break;
            }
        }
        return hasEmptyCharacter;
    }
}

/*
 * Static helpers for the soft keyboard, window and screen metrics, colour brightness, the extra
 * panel's height, the clipboard, and formatting of message times and file sizes. The methods do
 * not depend on each other and keep no state. Most of them read the Context's resources or the
 * Activity's window directly.
 */
package com.sankuai.xm.chatkit.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 界面相关的工具方法: 键盘、屏幕尺寸、导航栏、时间和文件大小格式化
 */
public class UiUtils {

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // When no view has focus, the decor view's window token is used, so the keyboard can still
        // be hidden.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 弹出键盘, delay毫秒后执行
     */
    public static void showKeyBoard(Activity activity, final EditText editText, long delay) {
        if (activity == null || editText == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focus request and the show request run on the EditText's message queue after delay
        // milliseconds. A delay of 0 still defers them past the current call.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delay);
    }

    public static boolean isTranslucentStatus(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so older versions and a null
        // activity report false.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static boolean hasDeviceNavigationBar(Context context) {
        Resources res = context.getResources();
        // The system bool config_showNavigationBar is used first. Without it, a device that has
        // neither a menu key nor a back key is taken to have an on-screen navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the system dimension is not found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getPhoneWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 210dp at density 2.75 is 577.5,
        // and 577.5 + 0.5 truncates to 578.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getPhoneDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 视频录制依赖 MediaCodec/MediaMuxer (API 18)
     */
    public static boolean isSupportVideo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // Locale.US keeps the lower-casing independent of the device language.
        return display != null && display.toLowerCase(Locale.US).contains("flyme");
    }

    /**
     * 亮度高于一半的颜色视为浅色
     */
    public static boolean isLightColor(int color) {
        // Weighted brightness from 0 to 255. Pure green gives about 149.7 and counts as light,
        // while pure red gives about 76.2 and does not.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance >= 128;
    }

    /**
     * 设置扩展面板的高度
     */
    public static void updateExtraHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // setLayoutParams is only called when the height changes, so an unchanged height does not
        // cause a new layout pass.
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * 复制文本到剪贴板
     */
    public static void setText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is null; only the text is stored.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 聊天页消息时间: 今天只显示时分, 今年显示月日, 否则显示年月日
     */
    public static String getDateFormat(long stamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(stamp);
        String pattern;
        // The year is compared before the day of year, because the day of year alone would match
        // the same day in another year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // A new SimpleDateFormat is made on each call, so the method can be called from any
        // thread; SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * 会话列表时间: 今天显示时分, 今年显示月日, 否则显示年月日
     */
    public static String getDateFormatForChatList(long stamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(stamp);
        String pattern;
        // Uses the same year and day tests as getDateFormat, but the patterns for other days leave
        // out the time.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(stamp));
    }

    public static String formatFileSize(long size) {
        // The pattern "#.##" keeps at most two decimals and drops trailing zeros: 1536 bytes gives
        // 1.5K, and 1048576 gives 1M.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            // A negative size also takes this branch and is printed as bytes.
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        // There is no unit above G, so 2 TiB is shown as 2048G.
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}

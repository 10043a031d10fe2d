/*
 * Static helpers used across the SDK: phone-number checks, snackbar display, Error builders,
 * lenient number parsing, unit and resource lookups through a stored application context, URL
 * coding and header cleanup. init must run before the resource and unit methods. Until then they
 * fall back to 0, null or empty text, because the null context is either checked or its exception
 * caught. Most methods swallow exceptions and return a fallback value.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.retrofit.Error;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一些方法
 */
public final class Utils {

    private static final Pattern PATTERN_NUMBER = Pattern.compile("\\d+");

    private static final String ENCODE = "UTF-8";

    /**
     * Set by init and read from any thread, hence volatile. It keeps the application context
     * rather than the caller's, so no activity is retained.
     */
    private static volatile Context mApplicationContext;

    public static void init(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * An empty country accepts any non-empty number. "86" needs a 1 followed by ten digits, eleven
     * in all. Other countries need four or more digits. String.matches must cover the whole
     * string, so a letter anywhere fails.
     */
    public static boolean isPhoneNumValid(String country, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(country)) {
            return true;
        } else if ("86".equals(country)) {
            return phoneNumber.matches("^1\\d{10}");
        } else {
            return phoneNumber.matches("^\\d{4,}");
        }
    }

    /**
     * 展示一个SnackBar
     */
    @UiThread
    public static void showSnackbar(@NonNull Activity activity, @StringRes int text) {
        if (!ViewUtil.isActivityFinishing(activity)) {
            View contentView = activity.findViewById(android.R.id.content);
            showSnackbar(contentView, text);
        }
    }

    /**
     * 展示一个SnackBar
     */
    @UiThread
    public static void showSnackbar(@NonNull Activity activity, @NonNull String text) {
        if (!ViewUtil.isActivityFinishing(activity)) {
            View contentView = activity.findViewById(android.R.id.content);
            showSnackbar(contentView, text);
        }
    }

    /**
     * 展示一个SnackBar
     */
    @UiThread
    public static void showSnackbar(@NonNull View targetView, @StringRes int text) {
        showSnackbar(targetView, getString(text));
    }

    @UiThread
    public static void showSnackbar(@NonNull View targetView, @NonNull String text) {
        // Does nothing for empty text, a null view or context, or a view whose activity is
        // finishing. Failures inside the snackbar library are swallowed.
        if (!TextUtils.isEmpty(text) && targetView != null && targetView.getContext() != null && !(targetView.getContext() instanceof Activity && ViewUtil.isActivityFinishing((Activity) targetView.getContext()))) {
            try {
                SnackbarBuilder builder = new SnackbarBuilder(targetView, text, 1500);
                builder.setBackgroundColor(Color.parseColor("#333333")).messageColor(Color.WHITE).setRadius(12).show();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Every Error builder here uses the same code and differs only in its message. A null
     * throwable or object gives the network-error text.
     */
    public static Error getParseError() {
        Error error = new Error();
        error.code = 1210000;
        error.message = "数据解析异常";
        return error;
    }

    public static Error getThrowableError(Throwable throwable) {
        Error error = new Error();
        error.code = 1210000;
        error.message = throwable == null ? "网络异常" : throwable.getLocalizedMessage();
        return error;
    }

    public static Error getContextError() {
        Error error = new Error();
        error.code = 1210000;
        error.message = "上下文异常";
        return error;
    }

    public static Error getObjectError(Object o) {
        Error error = new Error();
        error.code = 1210000;
        error.message = o == null ? "网络异常" : o.toString();
        return error;
    }

    public static Error getCaptchaImageError() {
        Error error = new Error();
        error.code = 1210000;
        error.message = "图片获取失败";
        return error;
    }

    /**
     * 将字符串抓换成int
     *
     * @return string为空时候返回 -1
     */
    public static int parseInt(String string) {
        if (string == null) {
            return -1;
        }
        // Parses as a double and then truncates toward zero: "3.9" gives 3, and " 12 " gives 12
        // after trim. Text that does not parse gives parseDouble's fallback -2147483647, not -1.
        // Values outside int range saturate at Integer.MAX_VALUE or MIN_VALUE.
        return (int) parseDouble(string.trim());
    }

    /**
     * @return string为空时候返回defaultValue
     */
    public static int parseInt(String string, int defaultValue) {
        if (string == null) {
            return defaultValue;
        }
        // Truncates the same way, but an unparseable string gives defaultValue, e.g. parseInt("x",
        // 5) is 5.
        return (int) parseDouble(string.trim(), defaultValue);
    }

    /**
     * @return string为空时候返回-2147483647, 开发者应处理这种防御性编程
     */
    public static double parseDouble(String string) {
        // Returned for null or unparseable input, since Double.parseDouble throws on both.
        double result = -2147483647;
        try {
            result = Double.parseDouble(string);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * @return string为空时候返回defaultValue, 等于将参数string转换成double
     */
    public static double parseDouble(String string, double defaultValue) {
        double result = defaultValue;
        try {
            result = Double.parseDouble(string);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 通过这个工具方法，根据手机屏幕的不同dp单位，将其转化成手机的一个像素单位
     */
    public static float dp2px(float dp) {
        // applyDimension multiplies by the display density, e.g. 10dp at density 2.0 is 20px.
        // Returns 0 before init.
        return mApplicationContext == null ? 0 : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mApplicationContext.getResources().getDisplayMetrics());
    }

    /**
     * 向上取整，最终一个int类型的像素值
     */
    public static int dpUpper2px(float dp) {
        // Any fraction rounds up: 1.5dp at density 1.5 is 2.25px, which gives 3.
        return (int) Math.ceil(dp2px(dp));
    }

    /**
     * 通过这个工具方法，根据手机屏幕的不同sp单位，将其转化成手机的一个像素单位
     */
    public static float sp2px(float sp) {
        return mApplicationContext == null ? 0 : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mApplicationContext.getResources().getDisplayMetrics());
    }

    /**
     * 判断一个字符串是否全部由数字组成。
     */
    public static boolean isPureNumber(CharSequence source) {
        // Adds up the lengths of all digit runs and compares the sum with the total length. "12a3"
        // gives 3 against 4, so false; an empty sequence gives 0 against 0, so true. Without
        // flags, \d matches only ASCII digits.
        Matcher matcher = PATTERN_NUMBER.matcher(source);
        int totalNumber = 0;
        while (matcher.find()) {
            String group = matcher.group();
            totalNumber += group != null ? group.length() : 0;
        }
        return totalNumber == source.length();
    }

    public static String byte2String(byte[] byteData) {
        String str = "";
        try {
            // Decodes the bytes as UTF-8; a null array throws, and the method returns empty text.
            str = new String(byteData, ENCODE);
        } catch (Exception ignored) {
        }
        return str;
    }

    public static String object2Json(List object) {
        // Produces pretty-printed JSON and leaves characters such as < and = unescaped.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        return gson.toJson(object);
    }

    public static String getSDKVersion() {
        return "1.7.3";
    }

    public static String getString(@StringRes int id) {
        String value = null;
        try {
            // A null context before init throws here, and the method returns empty text.
            value = mApplicationContext.getResources().getString(id);
        } catch (Throwable ignored) {
        }
        return value == null ? "" : value;
    }

    public static float getDimension(@DimenRes int id) {
        float value = 0f;
        try {
            value = mApplicationContext.getResources().getDimension(id);
        } catch (Throwable ignored) {
        }

        return value;
    }

    public static int getDimensionPixelOffset(@DimenRes int id) {
        int value = 0;
        try {
            value = mApplicationContext.getResources().getDimensionPixelOffset(id);
        } catch (Throwable ignored) {
        }

        return value;
    }

    public static int getColor(@ColorRes int id) {
        int value = 0;
        try {
            value = ContextCompat.getColor(mApplicationContext, id);
        } catch (Throwable ignored) {
        }

        return value;
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        Drawable value = null;
        try {
            value = ContextCompat.getDrawable(mApplicationContext, id);
        } catch (Throwable ignored) {
        }

        return value;
    }

    public static String urlDecodeString(String oriUrlString) {
        String tmpUrlDecodeString = "";
        if (oriUrlString == null) {
            return tmpUrlDecodeString;
        }
        try {
            // Turns + into a space and %XX sequences into UTF-8 characters.
            tmpUrlDecodeString = URLDecoder.decode(oriUrlString, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmpUrlDecodeString == null ? "" : tmpUrlDecodeString;
    }

    public static String urlEncodeString(String oriString) {
        String tmpUrlEncodeString = "";
        if (oriString == null) {
            return tmpUrlEncodeString;
        }
        try {
            // Encodes by form rules: a space becomes +, and each non-ASCII character becomes the
            // %XX form of its UTF-8 bytes.
            tmpUrlEncodeString = URLEncoder.encode(oriString, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmpUrlEncodeString == null ? "" : tmpUrlEncodeString;
    }

    public static boolean isSwitchOn(Context context, AttributeSet attributeSet) {
        // Reads the yoda_switch attribute from the given AttributeSet and is false when it is
        // absent.
        SafeTypedArray xml = SafeTypedArray.newInstance(context, attributeSet, R.styleable.YodaXmlConfig);
        boolean open = xml.getBoolean(R.styleable.YodaXmlConfig_yoda_switch, false);
        xml.recycle();
        return open;
    }

    /**
     * 获取当前任务栈中所有的Activity全类名
     */
    public static List<String> getStackActivityList(Activity currentActivity) {
        List<String> names = new ArrayList<String>();
        if (!ViewUtil.isActivityFinishing(currentActivity)) {
            String currentActivityClass = currentActivity.getClass().getName();
            try {
                Application application = currentActivity.getApplication();
                ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks returns one entry per task, and only each task's base activity
                // class is taken, not every activity in the stack.
                List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(Integer.MAX_VALUE);
                if (infos != null) {
                    for (ActivityManager.RunningTaskInfo info : infos) {
                        if (info != null) {
                            names.add(info.baseActivity.getClassName());
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            //保证当前Activity位于列表首位
            if (names.size() == 0 || !currentActivityClass.equals(names.get(0))) {
                names.add(0, currentActivityClass);
            }
        }
        // Empty when the activity is finishing.
        return names;
    }

    /**
     * 当一个String用在header中的时候，需要保证其符合规范，一个错误就是带回车符，不要这个。
     * 如果存在中文，也编码一下再传递(因为可能是带中文的msg)
     */
    public static String safeHeaderValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Only \n is removed; \r and other control characters are left for the encoding below.
            value = value.replace("\n", "");
            //只要有一个非可见ASCII字符，就用URLEncoder对整个字符串编码一次
            for (int index = 0; index < value.length(); index++) {
                char data = value.charAt(index);
                // Catches control characters and anything outside printable ASCII, e.g. "a\rb"
                // becomes "a%0Db". Once this branch runs, the whole string is encoded, spaces and
                // punctuation included, and the loop stops so encoding happens only once.
                if (data <= 31 || data >= 127) {// 绝大部分字符都不走这个分支，而只有判断错误字符的时候，才走这个分支
                    try {
                        value = URLEncoder.encode(value, ENCODE);
                        break;
                    } catch (Throwable t) {
                        return "";
                    }
                }
            }
            return value;
        } else {
            return "";
        }
    }

}

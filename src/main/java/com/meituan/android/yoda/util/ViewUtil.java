/*
 * Static helpers for Android views and windows: giving views ids, tinting progress bars, status
 * bars and EditText cursors, measuring and shrinking text, showing or hiding the soft keyboard,
 * and reading screen and status-bar sizes. The size helpers share three static caches that are
 * filled on first use and then returned as they are. getEffectiveScreenWH is built from
 * getScreenWH and getSystemStatusBarHeight, so it inherits their cached values. Several window and
 * reflection helpers wrap their work in catch-all blocks, so a failure leaves the UI unchanged and
 * reports nothing.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ViewUtil {

    /**
     * Screen width and height in px, filled by getScreenWH on its first call and never recomputed.
     * Every caller receives this same array, so writing into it changes what later callers see.
     */
    private static int[] mScreenWH = null;

    /**
     * Screen width and height minus the status bar, filled by getEffectiveScreenWH. It stays null
     * until first computed.
     */
    private static int[] mEffectiveScreenWH = null;

    /**
     * Cached status-bar height in px. 0 means it has not been found yet, so the lookup repeats
     * until the system dimen resolves to a positive size.
     */
    private static int mSystemStatusBarHeight = 0;

    /**
     * 确保View有个id(>0)
     *
     * @param view View
     */
    public static void ensureViewId(View view) {
        // Assigns an id only when the view has none. Below API 17 generateViewId does not exist,
        // so the view is left without an id.
        if (view != null && view.getId() == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setId(View.generateViewId());
        }
    }

    public static int getViewIdentity(View v) {
        int id = -1;
        if (null == v) {
            return id;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && v.getId() == View.NO_ID) {
            v.setId(View.generateViewId());
        }
        // A view can still lack an id only below API 17; such a view is identified by its hashCode
        // instead.
        if (-1 != v.getId() && View.NO_ID != v.getId()) {
            id = v.getId();
        } else {
            id = v.hashCode();
        }
        return id;
    }

    public static void setProgressBarColor(ProgressBar progressBar, int color) {
        // API 21–22 tints the existing indeterminate drawable in place. Other versions pass it to
        // BitmapUtil.tint with SRC_IN and swap the result in only when one comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setTint(color);
        }else {
            Drawable drawable = BitmapUtil.tint(progressBar.getIndeterminateDrawable(), color, PorterDuff.Mode.SRC_IN);
            if (drawable != null) {
                progressBar.setIndeterminateDrawable(drawable);
            }
        }
    }

    /**
     * 设置系统状态栏的颜色
     *
     * @param window  【android.view.Window】：当前activity的window
     * @param color   来设置指定的颜色
     */
    @UiThread
    public static void setSystemStatusBarColor(Window window, @ColorInt int color) {
        try {
            // The translucent flag is cleared and content is laid out behind the bar.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to have any
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
                View statusBarView = new View(window.getContext());
                int statusBarHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                params.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(params);
                statusBarView.setBackgroundColor(color);
                decorViewGroup.addView(statusBarView);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reads the platform status_bar_height dimen. Returns 0 when that resource id is not found.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 计算文本高度
     *
     * @param textPaint 画笔
     * @return 文本高度
     */
    public static float getTextHeight(Paint textPaint) {
        // ascent is negative and descent positive, so the result is |ascent| minus descent. For
        // example, ascent -28 and descent 7 give 21.
        return -(textPaint.descent() + textPaint.ascent());
    }

    public static int getTextHeight(TextPaint textPaint, String text) {
        Rect bounds = new Rect();
        return getTextHeight(textPaint, text, bounds);
    }

    /**
     * Overwrites the caller's bounds with the tight glyph box of the whole string and returns its
     * height. text must be non-null.
     */
    public static int getTextHeight(TextPaint textPaint, String text, Rect bounds) {
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * set EditText CursorColor
     *
     * @param editText {@link android.widget.EditText}
     * @param color      color
     */
    @UiThread
    public static void setEditTextCursorColor(EditText editText, @ColorInt int color) {
        try {
            // Reads the cursor resource id and the Editor object from TextView's private fields.
            // It then replaces the Editor's two-slot mCursorDrawable array with one tinted
            // drawable shared by both slots. If a field is missing on some platform version, the
            // exception is swallowed and the cursor keeps its default look.
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Drawable realDrawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                realDrawable = editText.getContext().getDrawable(mCursorDrawableRes);
            } else {
                realDrawable = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            }
            realDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            for (int i = 0; i < drawables.length; i++) {
                drawables[i] = realDrawable;
            }
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignore) { }
    }

    public static void showKeyboard(View v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(v, 0);
        } catch (Throwable ignore) {
        }
    }

    public static void hideKeyboard(View v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only while the input method is active, using the view's application window
            // token.
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        } catch (Throwable ignore) {
        }
    }

    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing. isDestroyed is checked only on API 17+, where it
        // exists.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static void resizeTextView(TextView textView) {
        if (textView == null || textView.getParent() == null || textView.getPaint() == null || TextUtils.isEmpty(textView.getText())) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup) textView.getParent();
        final String content = textView.getText().toString();
        // 文本宽度超出父布局可用宽度时逐步缩小字号
        textView.post(() -> {
            int screenWidth = viewGroup.getWidth() - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
            if (screenWidth > 0) {
                // Each pass lowers the size by 1 px and measures again. For example, with 250 px
                // available, text measured at 300 px shrinks step by step until it is 250 px wide
                // or less. If the parent's inner width is 0 or less, nothing changes.
                while (textView.getPaint().measureText(content) > screenWidth) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 1f);
                }
            }
        });
    }

    /**
     * @return 屏幕宽高（px）
     */
    public static int[] getScreenWH(Context context) {
        // Once the cache is set, the context passed on later calls is ignored.
        if (mScreenWH != null) {
            return mScreenWH;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWH = new int[]{dm.widthPixels, dm.heightPixels};
        return mScreenWH;
    }

    /**
     * @return 状态栏高度（px）
     */
    public static int getSystemStatusBarHeight(Context activityContext) {
        // Only a positive height is cached; a 0 result is looked up again on the next call.
        if (mSystemStatusBarHeight > 0) {
            return mSystemStatusBarHeight;
        }
        Resources res = activityContext.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            mSystemStatusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return mSystemStatusBarHeight;
    }

    /**
     * @return 屏幕宽-去状态栏高
     */
    public static int[] getEffectiveScreenWH(Context context) {
        if (mEffectiveScreenWH != null) {
            return mEffectiveScreenWH;
        }
        int[] wh = getScreenWH(context);
        // For example, a 1080×1920 screen with a 63 px status bar yields {1080, 1857}.
        mEffectiveScreenWH = new int[]{wh[0], wh[1] - getSystemStatusBarHeight(context)};
        return mEffectiveScreenWH;
    }

    /**
     * @return 系统颜色深度
     */
    public static int getColorDepth(Activity activity) {
        // 不论像素格式是什么，都采用24位颜色深度
        if (activity.getWindow().getAttributes().format == PixelFormat.OPAQUE) {
        }
        return 24;
    }
}

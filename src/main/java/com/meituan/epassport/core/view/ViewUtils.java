/*
 * Static helpers for views and activities: unit conversion, scaled bitmap decoding, finding the
 * hosting FragmentActivity, backgrounds and themes read from BizThemeManager.THEME, status bar
 * setup, a phone-number check on an EditText, and setting backgrounds by API level.
 * setApplicationBackground and setTheme treat -1 as not configured and change nothing.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.RegularUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ViewUtils {

    public static int dp2px(Context ctx, float dpVal) {
        // The result is rounded to the nearest pixel. At density 2.0, 16dp becomes 32px, and 0.3dp
        // becomes 0.6 and rounds to 1.
        float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, ctx.getResources().getDisplayMetrics());
        return Math.round(v);
    }

    public static Bitmap generateBitmapFromId(@NonNull Context ctx, int allowSize, @DrawableRes int rId) {
        Bitmap res = null;
        // -1 means no resource, and the method returns null.
        if (rId != - 1) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without decoding pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ctx.getResources(), rId, opts);
            int size = Math.max(opts.outWidth, opts.outHeight);
            // The longer side sets the divisor. A 300x200 image with allowSize 100 gives 300 / 100
            // = 3, and an image no larger than allowSize decodes at 1.
            opts.inSampleSize = size > allowSize ? size / allowSize : 1;
            opts.inJustDecodeBounds = false;

            res = BitmapFactory.decodeResource(ctx.getResources(), rId, opts);
        }
        return res;
    }

    public static FragmentActivity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps base contexts until a FragmentActivity is found. Returns null when the chain
        // ends without one, for example from an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 设置大的背景(看主题决定)
     */

    public static void setApplicationBackground(ViewGroup root) {
        int p = BizThemeManager.THEME.getBackgroundColor();
        if (p != -1) {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), p));
        }
    }

    /**
     * 设置按钮背景(看主题决定)
     */
    public static void setButtonBackground(View view) {
        // No -1 check here; the theme's drawable id is applied directly.
        view.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
    }

    public static void setTheme(Context ctx) {
        if (BizThemeManager.THEME.getThemeId() != -1) {
            ctx.setTheme(BizThemeManager.THEME.getThemeId());
        }
    }

    /**
     * 设置透明状态栏的flag, 并设置状态栏颜色
     */
    public static void setAutoFullScreenFlag(@NonNull FragmentActivity activity) {
        // The translucent status flag is set only on API 19 and up, while the tint setup below
        // runs on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }

        // 设置状态栏的颜色
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_color);
    }

    /**
     * 判断是否是简单合格的手机号
     */
    public static boolean isSimplePhoneNumber(EditText phoneNumber) {
        // A null EditText or empty text gives false before the pattern check runs.
        return phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getText().toString())
                && RegularUtils.isMobileSimple(phoneNumber.getText().toString());
    }

    /**
     * 兼容不同系统版本地设置背景
     *
     * @param view  View
     * @param drawable Drawable
     */
    public static void setBackgroud(View view, Drawable drawable){
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}

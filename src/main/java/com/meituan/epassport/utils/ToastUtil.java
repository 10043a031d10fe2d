/*
 * Shows a short, vertically centred toast whose view is inflated from the module's custom layout,
 * with the message set on its text view. show wraps the builder so a
 * WindowManager.BadTokenException is swallowed, and a null context shows nothing.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.epassport.R;

/**
 * 显示吐司工具类
 */

public class ToastUtil {

    private static void showInternal(Context context, String tvString) {
        if (context != null) {
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.biz_toast_custom, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(tvString);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    public static void show(Context context, String tvString) {
        try {
            // Any other exception from building or showing the toast still reaches the caller.
            showInternal(context, tvString);
        } catch (WindowManager.BadTokenException e) {
            // 窗口令牌无效时忽略
        }
    }
}

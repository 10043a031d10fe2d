/*
 * Covers an activity's content with a full-screen, darkened PopupWindow while holding a dim wake
 * lock that keeps the screen on at low brightness. lock acquires the wake lock and shows the
 * overlay, and release undoes both. destory also drops the activity and popup references, after
 * which no other method may be called.
 */
package com.sankuai.xm.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 *  锁屏遮罩
 */
public class ScreenLock {

    private Activity activity;
    private PopupWindow popupWindow;
    private WakeLock dimWakeLock;

    public ScreenLock(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        // 创建全屏弹窗
        final View container = new View(activity);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 创建锁屏dim wake锁
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        dimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_wake_loc");
        // Not reference-counted, so a single release frees the lock however many times it was
        // acquired.
        dimWakeLock.setReferenceCounted(false);
    }

    //释放wake
    private static void releaseWakeLock(WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private static void acquireWakeLock(WakeLock wakeLock) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    // 显示是否被锁屏
    public final boolean isLocking() {
        return popupWindow.isShowing();
    }

    // 锁屏弹窗显示
    public final void lock() {
        // Black at alpha 224, which is 255 times 0.88 truncated to an int.
        lock(new ColorDrawable(Color.argb((int) (255 * 0.88), 0, 0, 0)));
    }

    // 自定义锁定屏幕
    public final void lock(Drawable background) {
        acquireWakeLock(dimWakeLock);
        popupWindow.setBackgroundDrawable(background);
        // Anchored to the activity's content view, so lock must run only once that view is
        // attached to a window.
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    // 释放锁屏幕
    public final void release() {
        popupWindow.dismiss();
        releaseWakeLock(dimWakeLock);
    }

    // 移除所有资源
    public final void destory() {
        releaseWakeLock(dimWakeLock);
        popupWindow.dismiss();
        popupWindow = null;
        activity = null;
    }
}

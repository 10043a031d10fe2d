/*
 * Shows an in-app push banner over an activity by adding a view to its window's decor view,
 * replacing any banner already there. The banner is found again through a shared view tag, so no
 * reference to it is kept. The IM or common layout is chosen from the message's extra module
 * field. The public methods wrap their work in try/catch, so a bad message or a bad window state
 * only prints a stack trace.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class AppInnerPushController {

    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile AppInnerPushController instance = null;

    private AppInnerPushController() {
    }

    public static AppInnerPushController getInstance() {
        if (instance == null) {
            synchronized (AppInnerPushController.class) {
                if (instance == null) {
                    instance = new AppInnerPushController();
                }
            }
        }
        return instance;
    }

    public void showAppInnerPush(Activity activity, String pushMsg) {
        try {

            if (!isActivityValid(activity)) {
                return;
            }
            // Removing first means a new message replaces the banner on screen instead of stacking
            // a second one on top of it.
            removePushView(activity);
            addPushView(activity, pushMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePushView(Activity activity) {
        try {
            // A missing banner is a normal no-op here, because both the auto-dismiss timer and the
            // touch handler call this method.
            if (!isActivityValid(activity) || findDecorView(activity) == null || findPushView(activity) == null) {
                return;
            }
            findDecorView(activity).removeView(findPushView(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FrameLayout findDecorView(Activity activity) {
        // Casts the decor view to FrameLayout. Any other root type throws, and the public callers'
        // try/catch absorbs it.
        return isActivityValid(activity) ? (FrameLayout) activity.getWindow().getDecorView() : null;
    }

    private FrameLayout findPushView(Activity activity) {
        return isActivityValid(activity) && findDecorView(activity) != null ? (FrameLayout) findDecorView(activity).findViewWithTag(AppInnerPushStaticVar.APP_INNER_PUSH_VIEW_TAG) : null;
    }

    private void addPushView(Activity activity, String pushMsg) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The decor view covers the whole window, so a top margin equal to the status bar height
        // places the banner just below the status bar.
        fl.topMargin = getStatusBarHeight(activity);
        FrameLayout pushView;
        if (getPushViewStyle(pushMsg) == PushViewStyle.IM) {            // IM推送
            pushView = new ImPushView(activity, pushMsg);
        } else {                                                        // 普通推送
            pushView = new CommonPushView(activity, pushMsg);
        }
        pushView.setLayoutParams(fl);

        if (findDecorView(activity) != null) {
            findDecorView(activity).addView(pushView);
        }
    }

    // 获取推送消息推送样式
    private PushViewStyle getPushViewStyle(String pushMsg) {
        PushViewStyle style = PushViewStyle.COMMON;
        try {
            // A message that is not JSON or has no extra object throws, and the style stays
            // COMMON. An absent module makes optString return an empty string, which also gives
            // COMMON.
            String module = new JSONObject(pushMsg).getJSONObject("extra").optString("module");
            // IM消息模块
            if ("17001".equals(module)) {
                style = PushViewStyle.IM;
            } else {
                style = PushViewStyle.COMMON;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return style;
    }

    private boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private static int getStatusBarHeight(Context context) {
        int sStatusBarHeight = 0;
        // Looks up the platform dimension by name. If it is not found the id is 0 and the margin
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            sStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return sStatusBarHeight;
    }
}

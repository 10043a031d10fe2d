package com.dianping.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shows an in-app push (APP_INNER_PUSH_ACTION, its JSON in the "pushMsg" extra) as a banner
 * (AppInnerPushController) on the activity it was made for, while that activity registers it; an
 * ordered broadcast hears RESULT_OK when the banner is shown.
 */
public class AppInnerPushReceiver extends BroadcastReceiver {

    public static final String EXTRA_PUSH_MSG = "pushMsg";

    private final Activity activity;

    public AppInnerPushReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppInnerPushStaticVar.APP_INNER_PUSH_ACTION.equals(intent.getAction()) || activity.isFinishing()) {
            return;
        }
        String pushMsg = intent.getStringExtra(EXTRA_PUSH_MSG);
        if (TextUtils.isEmpty(pushMsg)) {
            return;
        }
        AppInnerPushController.getInstance().showAppInnerPush(activity, pushMsg);
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}

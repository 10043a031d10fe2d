/*
 * Lazily created singleton that ties the app to SharkPush. Building it runs SharkPush.init and
 * keeps the push unionid in step with the device's dpid. onCreate then subscribes it to three
 * commands. GetLog uploads logs and DPMerchantBanner sends a local broadcast. msgCountRefresh is
 * routed through an Rx stream throttled to three seconds, so a burst of those pushes produces one
 * msgCountRefresh broadcast per window.
 */
package com.dianping.sharkpush;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dianping.app.DPApplication;
import com.dianping.app.DpIdManager;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.utils.BroadcastUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SharkPushManager implements SharkPushRequest.PushCallback {
    private static final String TAG = "SharkPushManager";

    interface SendBroadcastHelper {
        void sendBroadcast();
    }

    /**
     * Never completes. It stores a helper on the manager that emits into the subscriber, so later
     * helper.sendBroadcast calls feed the throttled stream.
     */
    private class SendBroadcastOnSubscribe implements Observable.OnSubscribe<Void> {
        @Override
        public void call(Subscriber<? super Void> subscriber) {
            SendBroadcastHelper helper = new SendBroadcastHelper() {
                @Override
                public void sendBroadcast() {
                    // Once the stream is unsubscribed, calls to the helper are dropped.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }
            };
            setHelper(helper);
        }
    }

    /**
     * volatile so the double-checked locking in instance() publishes a fully built manager.
     */
    private static volatile SharkPushManager instance = null;
    private SendBroadcastHelper helper;

    private SharkPushManager() {
        SharkPush.init();
        String dpid = DpIdManager.getInstance().getDpid(false);
        // Sends the current dpid immediately; the listener below then repeats this on each later
        // dpid change.
        SharkPush.updateUnionid(dpid);
        DpIdManager.getInstance().registerChangeListener(new DpIdManager.DpIdChangeListener() {
            @Override
            public void onChange(String newDpid, String oldDpid) {
                SharkPush.updateUnionid(newDpid);
            }
        });
        // Subscribing runs SendBroadcastOnSubscribe, which sets helper. throttleLast keeps only
        // the last item of each 3000 ms window and emits it on RxJava's computation scheduler, so
        // sendBroadcast runs off the pushing thread.
        Observable.create(new SendBroadcastOnSubscribe())
                // 3s 最多发送一次 broadcast 更新 msgcount 数据
                .throttleLast(3000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        sendBroadcast();
                        Log.e("MJJ", "Send Broadcast " + System.currentTimeMillis());
                    }
                });
    }

    public static SharkPushManager instance() {
        if (instance == null) {
            synchronized (SharkPushManager.class) {
                if (instance == null) {
                    instance = new SharkPushManager();
                }
            }
        }
        return instance;
    }

    public void onCreate() {
        SharkPush.registerPush("GetLog|DPMerchantBanner|msgCountRefresh", this);
    }

    @Override
    public void onReceive(String cmd, byte[] bytes) {
        com.dianping.util.Log.e(TAG, "shark push receive message from command:" + cmd);
        if ("GetLog".equals(cmd)) {//日志上报
            NovaCodeLog.uploadLog();
        } else if ("DPMerchantBanner".equals(cmd)) {//发送门店入驻广播
            Bundle bundle = new Bundle();
            BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.dppos.main.SHOPSETTLEDIN", bundle);
        } else if ("msgCountRefresh".equals(cmd)){
            // helper is null only before the stream is subscribed, and a refresh arriving then is
            // dropped.
            if (helper != null) {
                helper.sendBroadcast();
            }
        }
    }

    @Override
    public void onError(String cmd, int code, String errorMsg) {
        com.dianping.util.Log.e(TAG, "shark push command:" + cmd + " throws error code:" + code + "  errorMsg:" + errorMsg);
    }

    /**
     * Reports foreground when the top activity of the first task from getRunningTasks(1) belongs
     * to this app's package.
     */
    private static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) DPApplication.instance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (componentName.getPackageName().equals(DPApplication.instance().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void sendBroadcast() {
        Bundle bundle = new Bundle();
        BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.dppos.main.msgCountRefresh", bundle);
    }

    private void setHelper(SendBroadcastHelper helper) {
        this.helper = helper;
    }
}

/*
 * Works through one process-wide instance, got with intance. The received-id list is kept through
 * ProcessSafePreferences as a single comma-joined string, so receivers in other processes share
 * it. MZPushReceiver checks containsMsgId before calling showPushNotification. That method posts
 * the notification under an id derived from the message id, then appends the id to the list.
 * createEmptyNotification is static and does not touch the list. showPushNotification reads title,
 * url and icon defaults from Push.environment, so that must be set before it runs.
 */
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows push messages as notifications and remembers the ids of the last messages received, so a
 * message delivered twice is shown once. A tap opens HWPushDetailActivity with the message's url,
 * which reports the click and starts the url within the app.
 */
public class PushNotificationHelper {

    private static final String TAG = PushNotificationHelper.class.getSimpleName();
    private static final String CHANNEL_ID = "push";
    private static final String KEY_MSG_IDS = "receivedMsgIds";
    /**
     * Only the newest 50 ids are kept. A message delivered again after 50 newer ones is no longer
     * recognised.
     */
    private static final int MAX_MSG_IDS = 50;

    private static PushNotificationHelper instance;

    private final Context context;

    /**
     * Given the application context by intance, so the singleton holds no activity.
     */
    private PushNotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized PushNotificationHelper intance(Context context) {
        if (instance == null) {
            instance = new PushNotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the stored string afresh on each call, so an id written by another process is seen.
     */
    public synchronized boolean containsMsgId(String msgId) {
        return receivedMsgIds().contains(msgId);
    }

    /**
     * Keeps the id among the last MAX_MSG_IDS received ids.
     */
    public synchronized void setReceivedMsgId(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        List<String> ids = receivedMsgIds();
        // Removing before adding moves a repeated id to the end as the newest, so the list holds
        // no duplicates. With ids a,b,c, setting b gives a,c,b.
        ids.remove(msgId);
        ids.add(msgId);
        // Trims from the front, where the oldest ids are: with 50 stored, adding a 51st drops the
        // first.
        while (ids.size() > MAX_MSG_IDS) {
            ids.remove(0);
        }
        ProcessSafePreferences.getDefault(context).setString(KEY_MSG_IDS, TextUtils.join(",", ids));
    }

    private List<String> receivedMsgIds() {
        String ids = ProcessSafePreferences.getDefault(context).getString(KEY_MSG_IDS, "");
        List<String> list = new ArrayList<String>();
        // The empty check is needed because "".split(",") would give a list holding one empty id.
        if (!TextUtils.isEmpty(ids)) {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that setReceivedMsgId
            // can add to and remove from.
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }

    /**
     * Shows the message ("title", "content", "url", "pushmsgid"; title and url default to the
     * environment's) and records its id.
     */
    public void showPushNotification(JSONObject message) {
        String msgId = message.optString("pushmsgid", "");
        // optString falls back to the environment's title or url only when the key is absent; a
        // present empty string is kept.
        String title = message.optString("title", Push.environment.getNotificationTitle());
        String content = message.optString("content", "");
        String url = message.optString("url", Push.environment.getNotificationUrl());

        // The url becomes an ACTION_VIEW intent carried as the "realIntent" extra. A tap first
        // reaches HWPushDetailActivity, which also gets the raw message as "jsonMsg".
        Intent realIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent clickIntent = new Intent(Push.ACTION_NOTIFICATION_CLICKED);
        clickIntent.setClass(context, HWPushDetailActivity.class);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("realIntent", realIntent);
        clickIntent.putExtra("jsonMsg", message.toString());
        // The message id's hash is used as both the notification id and the PendingIntent request
        // code. Each message therefore gets its own notification and pending intent, and the same
        // id again replaces the earlier one. FLAG_UPDATE_CURRENT puts the newer extras in.
        // Messages without a pushmsgid all hash "" and share one id.
        int notifyId = msgId.hashCode();
        // FLAG_IMMUTABLE is only added from API 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.e(TAG, "no notification manager");
            return;
        }
        // From API 26 a notification must name a channel, so the channel is created before each
        // notification is posted.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Push.environment.getNotificationTitle(),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(Push.environment.getNotificationSmallIcon())
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(notifyId, notification);
        // The id is recorded only after notify, and not at all when there is no notification
        // manager.
        setReceivedMsgId(msgId);
    }

    /**
     * The silent notification a push service shows while it runs in the foreground; withChannel
     * puts it in the given channel (API 26 and above).
     */
    public static Notification createEmptyNotification(Context context, String channelId, boolean withChannel) {
        // Uses the app's icon when Push.environment is null.
        int icon = Push.environment != null ? Push.environment.getNotificationSmallIcon() : context.getApplicationInfo().icon;
        // The one-argument Builder, with no channel, is used when withChannel is false.
        NotificationCompat.Builder builder = withChannel ? new NotificationCompat.Builder(context, channelId)
                : new NotificationCompat.Builder(context);
        // No title or text is set, and PRIORITY_MIN keeps the notification low in the shade.
        return builder.setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }
}

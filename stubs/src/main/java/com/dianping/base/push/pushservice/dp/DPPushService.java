// Stand-in for the push SDK's own push service: instead of its long connection it asks the push server, over the
// app's network layer (so the mock redirect reaches the local server), for a token and then every second for the
// messages after the last one it has. The token goes where the push client reads it and out as
// Push.ACTION_RECEIVE_TOKEN; a message is handled as the vendor channels handle theirs: a pass-through message is
// handed to the app (PushProtocol), another is shown as a notification.
package com.dianping.base.push.pushservice.dp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.push.pushservice.ProcessSafePreferences;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DPPushService {

    private static final String SERVER = "https://push.example/dppush/";

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "dppush");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static volatile Context context;
    private static ScheduledFuture<?> polling;
    private static String token;
    private static long lastId;

    /**
     * Starts polling for the application of the context; a new application registers anew.
     */
    public static synchronized void start(Context ctx, String source) {
        Context app = ctx.getApplicationContext();
        if (app != context) {
            context = app;
            token = null;
            lastId = 0;
        }
        if (polling == null) {
            Log.i("DPPushService", "push service started, source " + source);
            polling = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    public static synchronized void stop(Context ctx) {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
    }

    public static synchronized boolean isStarted() {
        return polling != null;
    }

    private static void poll() {
        Context app = context;
        try {
            if (token == null) {
                String stored = ProcessSafePreferences.getDefault(app).getString("pushToken", "");
                JSONObject answer = new JSONObject(get(app, "register?appid=" + Uri.encode(app.getPackageName())
                        + "&token=" + Uri.encode(stored)));
                token = answer.getString("token");
                if (!token.equals(stored)) {
                    ProcessSafePreferences.getDefault(app).setString("pushToken", token);
                    Intent intent = new Intent(Push.ACTION_RECEIVE_TOKEN);
                    intent.setPackage(app.getPackageName());
                    intent.putExtra("token", token);
                    app.sendBroadcast(intent);
                }
            }
            JSONArray messages = new JSONArray(get(app, "poll?token=" + Uri.encode(token) + "&after=" + lastId));
            for (int i = 0; i < messages.length(); i++) {
                lastId = Math.max(lastId, messages.getJSONObject(i).getLong("id"));
                JSONObject message = messages.getJSONObject(i).getJSONObject("message");
                message.put("pushchannel", 1);
                String msgId = message.optString("pushmsgid");
                if (PushNotificationHelper.intance(app).containsMsgId(msgId)) {
                    continue;
                }
                if (message.optInt("passthrough", 0) == 1) {
                    PushProtocol.sendPassThroughMsg(app, message);
                    PushNotificationHelper.intance(app).setReceivedMsgId(msgId);
                } else {
                    PushNotificationHelper.intance(app).showPushNotification(message);
                }
            }
        } catch (Exception e) {
            // An unknown token registers again on the next round.
            if (e instanceof UnknownTokenException) {
                token = null;
            }
            Log.d("DPPushService", "push server not reached: " + e);
        }
    }

    private static String get(Context app, String path) throws Exception {
        Response response = new NVDefaultNetworkService.Builder(app).enableMock(true).build()
                .execSync(new Request.Builder().url(SERVER + path).timeout(5000).get());
        if (response.statusCode() == 404) {
            throw new UnknownTokenException();
        }
        if (!response.isSuccess() || response.result() == null) {
            throw new IllegalStateException("status " + response.statusCode());
        }
        String body = new String(response.result(), StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(body)) {
            throw new IllegalStateException("empty answer");
        }
        return body;
    }

    private static class UnknownTokenException extends Exception {
    }
}

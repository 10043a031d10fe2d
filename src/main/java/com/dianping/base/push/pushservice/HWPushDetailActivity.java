/*
 * Invisible trampoline opened when a push notification is clicked: it works out the destination,
 * reports a click statistic, starts the destination inside this app and finishes. OPPO_ACTION
 * intents carry the message in a "detail" extra, which is wrapped into a dpmtpush URI. NOVA_ACTION
 * intents carry a ready realIntent that is forwarded on its own path. Any other intent supplies
 * its data URI directly. The URI's "detail" query holds JSON whose "url" becomes the destination.
 * Any throwable clears the destination so nothing starts, and the activity finishes on every path.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class HWPushDetailActivity extends Activity {

    private static final String OPPO_ACTION = "dpmtpush.action.oppopush";
    private static final String NOVA_ACTION = "com.dianping.dpmtpush.CLICK_NOTIFICATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = null;
        Intent target = null;
        Uri uri = null;
        try {
            intent = getIntent();
            String action = intent.getAction();
            android.util.Log.d(HWPushDetailActivity.class.getSimpleName(), String.valueOf(action));
            if (OPPO_ACTION.equals(action)) {
                Bundle extras = intent.getExtras();
                printBundle(extras);

                // Decoding before appendQueryParameter, which re-encodes, lets getQueryParameter
                // below return the plain text, so this path joins the common parsing.
                String detail = extras.get("detail").toString();
                Uri.Builder builder = new Uri.Builder();
                uri = builder.scheme("dpmtpush")
                        .appendPath("push")
                        .appendQueryParameter("detail", Uri.decode(detail))
                        .build();
            } else if (NOVA_ACTION.equals(action)) {
                Intent realIntent = (android.content.Intent) intent.getParcelableExtra("realIntent");
                if (realIntent != null) {
                    try {
                        // The click is reported before launching, using the JSON in the "jsonMsg"
                        // extra.
                        sendStatisticsLog(HWPushDetailActivity.this, StatisticsProtocol.STATE_MSG_CLICKED, intent.getStringExtra("jsonMsg"));
                        realIntent.setPackage(getPackageName());
                        // The forwarded intent is pinned to this package and stripped of URI
                        // permission grant flags, and it is started only when it resolves to an
                        // exported activity.
                        realIntent.setFlags(realIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        ActivityInfo info = realIntent.resolveActivityInfo(getPackageManager(), 0);
                        if (info != null && info.exported) {
                            startActivity(realIntent);
                        }
                    } catch (Throwable e) {
                    }
                }
                // This path finishes here and skips the common parsing and launch below.
                finish();
                return;
            } else {
                uri = intent.getData();
            }

            android.util.Log.i(HWPushDetailActivity.class.getSimpleName(), uri.toString());
            String msgString = uri.getQueryParameter("detail");
            if (!TextUtils.isEmpty(msgString)) {
                JSONObject json = null;
                JSONObject detail = new JSONObject();
                try {
                    json = new JSONObject(msgString);
                    // The payload may be wrapped one level in a "detail" object; for example,
                    // {"detail":{"url":"..."}} and {"url":"..."} both yield the object holding
                    // "url".
                    if (json.has("detail")) {
                        json = json.getJSONObject("detail");
                    }
                    // A missing "url" throws here, before any field is copied, so no target is
                    // built and the click is reported with an empty detail object.
                    String schemaUrl = json.getString("url");
                    target = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl));
                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    target.setPackage(getPackageName());

                    detail.put("groupid", json.optString("groupid", ""));
                    detail.put("pushmsgid", json.optString("pushmsgid", ""));
                    // On this path the channel type defaults to 4, while sendStatisticsLog
                    // defaults it to 1.
                    detail.put("type", json.optInt("pushchannel", 4));
                } catch (Exception e) {
                    android.util.Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
                }
                // Reported whenever the query is non-empty, even if parsing failed part way.
                String str = StatisticsProtocol.buildStatsLog(HWPushDetailActivity.this, StatisticsProtocol.STATE_MSG_CLICKED, detail);
                StatisticsHelper.instance(getApplicationContext()).report(str);
            }

        } catch (Throwable e) {
            // Any failure above cancels the launch; finish below still runs.
            target = null;
            e.printStackTrace();
        }

        if (target != null) {
            try {
                startActivity(target);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    /**
     * A message that is null or not JSON leaves params empty, but the log is still built and
     * reported.
     */
    private void sendStatisticsLog(Context context, int state, String message) {
        JSONObject params = new JSONObject();
        JSONObject json;
        try {
            json = new JSONObject(message);
            params.put("groupid", json.optString("groupid", ""));
            params.put("pushmsgid", json.optString("pushmsgid", ""));
            params.put("type", json.optInt("pushchannel", 1));
        } catch (Exception e) {
            android.util.Log.e(HWPushDetailActivity.class.getSimpleName(), e.toString());
        }
        String str = StatisticsProtocol.buildStatsLog(context.getApplicationContext(), state, params);
        StatisticsHelper.instance(context.getApplicationContext()).report(str);
    }

    private void printBundle(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                // Debug dump of every extra as key, value and value class.
                android.util.Log.d(HWPushDetailActivity.class.getSimpleName(), String.format("%s %s (%s)", key, object.toString(), object
                    .getClass().getName()));
            }
        }
    }
}

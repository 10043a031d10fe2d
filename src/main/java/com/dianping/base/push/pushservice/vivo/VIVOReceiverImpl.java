/*
 * Handles vivo push callbacks for this app. A notification click opens the URI carried in the
 * message's skip content as a VIEW intent limited to the app's own package. A new registration id
 * is compared with the one stored in process-safe preferences under "vivoPushId" and bound through
 * ThirdPartyTokenManager when it differs. onReceiveRegId delegates to the static onReceiveVIVOId,
 * which can also be called without a receiver instance.
 */
package com.dianping.base.push.pushservice.vivo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.push.pushservice.ProcessSafePreferences;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VIVOReceiverImpl extends OpenClientPushMessageReceiver
{
    public static final String TAG = VIVOReceiverImpl.class.getSimpleName();

    /**
     * Only logs the content, prefixed with the current time as hours-minutes-seconds, e.g.
     * "14-05-09: text".
     */
    private void updateContent(String content) {
        Log.d(TAG, "updateContent");
        String logText = "";

        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss",
                Locale.CHINA);
        logText += sDateFormat.format(new Date());
        logText += ": ";
        logText += content;
        Log.i(TAG, "updateContent : " + logText);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {

        String customContentString = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId()
                + " ;customContent=" + customContentString;
        Log.d(TAG, notifyString);

        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity, and
        // setPackage keeps the view intent inside this app.
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setPackage(context.getPackageName());
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(Uri.parse(customContentString));
        context.startActivity(it);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        onReceiveVIVOId(context, regId);
    }

    public static void onReceiveVIVOId(Context context, String regId){
        Log.i(TAG, "REGISTER SUCCESS");
        // A null or empty regId is ignored and leaves stored state untouched.
        if (TextUtils.isEmpty(regId)) {
            Log.i(TAG, "regId is null, return");
        } else {
            Log.i(TAG, "regId is " + regId);
            String localRegId = getLocalRegId(context);
            // Binding happens only when the id differs from the stored value, so the default ""
            // for no stored id always leads to a bind for a new non-empty id.
            if (localRegId.equals(regId)) {
                Log.i(TAG, "regId == local regId");
            } else {
                // Binding failures are logged and swallowed so the callback returns normally.
                try {
                    // 9 identifies the vivo channel
                    ThirdPartyTokenManager.instance(context).bindToken(9, regId);
                } catch(Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Reads the stored id, defaulting to "" when none is saved, and returns null if reading the
     * preferences throws.
     */
    public static String getLocalRegId(Context context) {
        try {
            return ProcessSafePreferences.getDefault(context).getString("vivoPushId", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}

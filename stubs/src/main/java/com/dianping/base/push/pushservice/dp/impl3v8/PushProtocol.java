// Stand-in for the push SDK's own push protocol: only the hand-over of a pass-through message to the app, as a
// broadcast of Push.ACTION_RECEIVE_PASS_THROUGH_MESSAGE within the app's package with the message JSON in the
// "message" extra.
package com.dianping.base.push.pushservice.dp.impl3v8;

import android.content.Context;
import android.content.Intent;

import com.dianping.base.push.pushservice.Push;

import org.json.JSONObject;

public class PushProtocol {

    public static void sendPassThroughMsg(Context context, JSONObject message) {
        Intent intent = new Intent(Push.ACTION_RECEIVE_PASS_THROUGH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message.toString());
        context.sendBroadcast(intent);
    }
}

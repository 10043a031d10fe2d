/*
 * Turns a "Send" request, broadcast as a JSON string in the "data" extra, into an outgoing chat
 * message. Types that have a translate registered in BellKit become subscription messages sent
 * through the chat presenter. Every other type is handed to SendPicassoHelper. The receiver only
 * acts when it is registered with a Context that is also an IView, since the presenter and the
 * Picasso helper both come from that view.
 */
package com.dianping.communication.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.communication.plugins.subscription.SubscriptionMessage;
import com.dianping.communication.utils.SendPicassoHelper;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageReceive extends BroadcastReceiver {

    public static final String SEND_MESSAGE_ACTION = "com.dianping.mta.parrot.publish.key";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(SEND_MESSAGE_ACTION)) {
            // A receiver registered with any other Context cannot reach a presenter, so the
            // broadcast is ignored.
            if(!(context instanceof IView)) return;
            IChatPresenter presenter = ((IView)context).getPresenter();
            String actionData = intent.getStringExtra("data");
            if (TextUtils.isEmpty(actionData)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(actionData);
                String action = jsonObject.optString("action");
                JSONObject data = jsonObject.optJSONObject("data");
                // The expected shape is {"action":"Send","data":{...}}; any other action, or a
                // missing inner object, drops the broadcast.
                if (action == null || !action.equals("Send") || data == null) {
                    return;
                }
                // A missing or non-numeric messageType makes parseInt throw, for example "" or
                // "abc", and the catch below drops the message.
                int messageType = Integer.parseInt(data.optString("messageType"));
                // picassoData is parsed before the branch, so a missing or invalid picassoData
                // string aborts both paths, including the Picasso one that never reads it.
                JSONObject picassoData = new JSONObject(data.optString("picassoData"));
                String messageBody = data.optString("messageBody");
                // A null translate means the type has no registered renderer, so the raw data
                // object is passed to the Picasso helper instead.
                if (BellKit.getInstance().getTranslate(messageType) == null) {
                    SendPicassoHelper.doSendMessage(data, (IView) context, "", messageType, context);
                } else {
                    // Jump URL and integer status come from the JSON string nested at
                    // picassoData.extraData; a non-numeric status aborts through the catch.
                    JSONObject extraData = new JSONObject(picassoData.optString("extraData"));
                    String jumpUrl = extraData.optString("redirectUrl");
                    int status = Integer.parseInt(extraData.optString("status"));
                    String messageExtra = data.optString("messageExtra");
                    SubscriptionMessage message = SubscriptionMessage.build();
                    message.extraData(messageExtra)
                            .state(status)
                            .jumpUrl(jumpUrl)
                            .messageBody(messageBody)
                            .messageId(UUID.randomUUID().toString())
                            .messageType(MessageTypeGenerate.SEND_SUBSCRIPTION);
                    presenter.sendMessage(message);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Converts received notification tip data into a SubscriptionNotificationMessage. The body text
 * comes from the message field. Range, link and message id are parsed from the send unit's
 * extraData JSON. The direction is chosen from messageStatus. The send-side hooks have empty
 * bodies, so only the receive path sets anything. A single instance is shared through a lazily
 * created holder.
 */
package com.dianping.communication.plugins.notification;

import android.text.TextUtils;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionNotificationTranslator extends BaseMessageTranslator<SubscriptionNotificationMessage> {

    /**
     * The nested holder class is loaded only on the first call, so the instance is created then,
     * once, by the JVM's class initialisation.
     */
    public static SubscriptionNotificationTranslator getInstance() {
        return SubscriptionNotificationTranslator.SubscriptionNotificationTranslatorHolder.translate;
    }

    private static class SubscriptionNotificationTranslatorHolder {
        public static SubscriptionNotificationTranslator translate = new SubscriptionNotificationTranslator();
    }

    @Override
    public void setContentToReceive(SubscriptionNotificationMessage message, ImMessageData imMessageData) {
        // A null record leaves the message empty, and a missing send unit or empty extraData
        // leaves the range at its defaults while still setting the body.
        if (imMessageData != null) {
            message.messageBody(imMessageData.message);
            if (imMessageData.imSendUnit != null) {
                String extraData = imMessageData.imSendUnit.extraData;
                if (!TextUtils.isEmpty(extraData)) {
                    // getInt and getString throw when a key is missing, and the fields are set in
                    // this order. For example, JSON holding startIndex and length but no url keeps
                    // start and length, leaves jumpUrl and updateMessageId null, and the exception
                    // is only printed.
                    try {
                        JSONObject jsonObject = new JSONObject(extraData);
                        message.start(jsonObject.getInt("startIndex"));
                        message.length(jsonObject.getInt("length"));
                        message.jumpUrl(jsonObject.getString("url"));
                        message.updateMessageId(jsonObject.getString("messageId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    @Override
    public void setContentToSend(SubscriptionNotificationMessage message, SenderMessage senderMessage) {

    }

    @Override
    public void setTypeToReceive(SubscriptionNotificationMessage message, ImMessageData imMessageData) {
        // Status 1 selects the send-side tip type, and every other status, including 0, selects
        // the receive-side type.
        if (imMessageData.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_NOTIFICATIONTIP);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_NOTIFICATIONTIP);
        }
    }

    @Override
    public void setExtraToReceive(SubscriptionNotificationMessage message, ImMessageData imMessageData) {

    }

    @Override
    public void setExtraToSend(SubscriptionNotificationMessage message, SenderMessage senderMessage) {

    }

    @Override
    public SubscriptionNotificationMessage getMessageInstance() {
        return SubscriptionNotificationMessage.build();
    }

    @Override
    public void setSenderToSend(SubscriptionNotificationMessage message, SenderMessage senderMessage) {

    }
}

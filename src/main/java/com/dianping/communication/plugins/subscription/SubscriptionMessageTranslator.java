/*
 * Converts deposit messages between the server's ImMessageData and SubscriptionMessage on receive,
 * and fills a SenderMessage on send. The message text is the amount shown by the view holder. The
 * extra data is a JSON string carrying the payment status and a jump URL. The raw string is kept
 * on the message so it is sent back out unchanged.
 */
package com.dianping.communication.plugins.subscription;

import android.text.TextUtils;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionMessageTranslator extends BaseMessageTranslator<SubscriptionMessage> {

    /**
     * Holder-class idiom: the instance is created on first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class SubscriptionMessageTranslatorHolder {
        public static SubscriptionMessageTranslator translate = new SubscriptionMessageTranslator();
    }

    public static SubscriptionMessageTranslator getInstance() {
        return SubscriptionMessageTranslatorHolder.translate;
    }


    @Override
    public void setContentToReceive(SubscriptionMessage message, ImMessageData imMessageData) {
        message.messageBody(imMessageData.message);

        if (imMessageData.imSendUnit != null) {
            String extraData = imMessageData.imSendUnit.extraData;

            if (!TextUtils.isEmpty(extraData)) {
                // The raw string is stored before parsing, so it survives even when the JSON below
                // is malformed.
                message.extraData(extraData);

                try {
                    JSONObject object = new JSONObject(extraData);
                    // Fields are applied in order, so partial data is partly applied: {"status":1}
                    // sets state to 1, then getString("url") throws and jumpUrl stays unset. Input
                    // that fails parsing entirely leaves state at its default 0.
                    message.state(object.getInt("status"));
                    message.jumpUrl(object.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setContentToSend(SubscriptionMessage message, SenderMessage senderMessage) {
        senderMessage.message(message.getMessageBody());
    }

    @Override
    public void setTypeToReceive(SubscriptionMessage message, ImMessageData imMessageData) {
        // messageStatus 1 marks a message sent by this side and selects the sender-side layout;
        // every other value is treated as received.
        if (imMessageData.messageStatus == 1) { //消息由自己发出
            message.messageType(MessageTypeGenerate.SEND_SUBSCRIPTION);
        } else {
            //由对方发给自己的消息
            message.messageType(MessageTypeGenerate.RECEIVE_SUBSCRIPTION);
        }
    }


    @Override
    public void setExtraToReceive(SubscriptionMessage message, ImMessageData imMessageData) {

    }

    @Override
    public SubscriptionMessage getMessageInstance() {
        return SubscriptionMessage.build();
    }

    @Override
    public void setSenderToSend(SubscriptionMessage message, SenderMessage senderMessage) {
        // Sent as plain text; the deposit meaning travels in the extra data set by setExtraToSend.
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToSend(SubscriptionMessage message, SenderMessage senderMessage) {
        senderMessage.extraData(message.getExtraData());
    }
}

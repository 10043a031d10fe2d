/*
 * Converts plain-text messages by filling in the hooks of BaseMessageTranslator. On receive, it
 * copies the server text into the body and uses the status to choose SEND_TEXT or RECEIVE_TEXT. On
 * send, it marks the message as text and passes the body along. One shared instance comes from a
 * lazily created holder.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

public class TextMessageTranslator extends BaseMessageTranslator<BaseMessage> {

    static class TextMessageTranslatorHolder {
        public static TextMessageTranslator inner = new TextMessageTranslator();
    }

    public static TextMessageTranslator getInstance() {
        return TextMessageTranslator.TextMessageTranslatorHolder.inner;
    }

    @Override
    public void setContentToReceive(BaseMessage baseMessage, ImMessageData imMessageData) {
        baseMessage.messageBody(imMessageData.message);
    }

    @Override
    public void setTypeToReceive(BaseMessage baseMessage, ImMessageData imMessageData) {
        // Status 1 means this side sent the message, and every other value counts as received.
        if (imMessageData.messageStatus == 1) {
            baseMessage.messageType(DefaultMessageType.SEND_TEXT);
        } else {
            baseMessage.messageType(DefaultMessageType.RECEIVE_TEXT);
        }
    }

    @Override
    public void setExtraToReceive(BaseMessage baseMessage, ImMessageData imMessageData) {

    }

    @Override
    public BaseMessage getMessageInstance() {
        return BaseMessage.build();
    }

    @Override
    public void setSenderToSend(BaseMessage baseMessage, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToSend(BaseMessage baseMessage, SenderMessage senderMessage) {
        // Only the body is copied here, because the sender type is set separately in
        // setSenderToSend.
        senderMessage.message(baseMessage.getMessageBody());
    }

    @Override
    public void setExtraToSend(BaseMessage baseMessage, SenderMessage senderMessage) {

    }
}

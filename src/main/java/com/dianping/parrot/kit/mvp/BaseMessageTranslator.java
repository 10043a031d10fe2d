/*
 * Converts chat messages between the UI model and the two wire forms, an outgoing SenderMessage
 * and an incoming ImMessageData. Each direction first fills the fields every message type shares
 * and then calls the abstract hooks in a fixed order, so subclasses add only their type-specific
 * content. A subclass can read the Context given through setContext, which is held weakly.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

import java.lang.ref.WeakReference;

public abstract class BaseMessageTranslator<MESSAGE extends BaseMessage>
        extends Thread
        implements IMessageTranslator<MESSAGE, ImMessageData, SenderMessage, MESSAGE> {

    protected WeakReference<Context> mContext;

    @Override
    public void setContext(WeakReference<Context> context) {
        mContext = context;
    }

    @Override
    public SenderMessage translateToSend(MESSAGE message) {
        SenderMessage senderMessage = SenderMessage.build();
        // The peer id goes into userId and the own id into shopId, so the sending side is always
        // treated as the shop.
        senderMessage.userId(message.getPeerId())
                .shopId(message.getSelfId())
                .type(message.getType());
        // If BellKit.appId is missing or not a number, parsing throws and the app id falls back to
        // 2.
        try {
            senderMessage.appId(Integer.parseInt(BellKit.appId));
        } catch (Exception e) {
            senderMessage.appId(2);
        }

        // The hooks run after the common fields are set, so a subclass can overwrite any of them.
        setSenderToSend(message, senderMessage);
        setContentToSend(message, senderMessage);
        setExtraToSend(message, senderMessage);
        return senderMessage;
    }

    @Override
    public MESSAGE translateToReceive(ImMessageData imMessageData) {
        MESSAGE message = getMessageInstance();
        // The numeric id becomes a string by concatenation, for example 123 becomes "123".
        message.dateTime(imMessageData.msgFormatTime)
               .messageId("" + imMessageData.messageId);

        // A status of 1 marks the message as sent by this side: it is marked delivered and given
        // the shop's avatar and name. The read flag is true when messageRead is 0. Any other
        // status treats it as received and fills the peer's details.
        if (imMessageData.messageStatus == 1) {
            message.sendStatus(BaseMessage.SendStatus.SEND_SUCCEED)
                    .isSender(true)
                    .setRead(imMessageData.messageRead == 0)
                    .selfAvatar(imMessageData.shopLogo)
                    .selfName(imMessageData.shopName);
        } else {
            message.isSender(false)
                    .peerAvatar(imMessageData.userFace)
                    .peerName(imMessageData.userName);
        }

        // A tip status of 1 or 2 replaces the send status with illegal or sensitive, including
        // SEND_SUCCEED. The tip icon URL is copied for any tip status.
        if (imMessageData.imMessageTip != null) {
            if (imMessageData.imMessageTip.tipStatus == 1) {
                message.sendStatus(BaseMessage.SendStatus.SEND_ILLEGAL);
            } else if (imMessageData.imMessageTip.tipStatus == 2) {
                message.sendStatus(BaseMessage.SendStatus.SEND_SENSITIVE);
            }
            message.illicitUrl(imMessageData.imMessageTip.tipIconUrl);
        }

        // Content, type and extra hooks run only after the common fields and tip status are set.
        setContentToReceive(message, imMessageData);
        setTypeToReceive(message, imMessageData);
        setExtraToReceive(message, imMessageData);
        return message;
    }

    public abstract MESSAGE getMessageInstance();
    public abstract void setSenderToSend(MESSAGE message, SenderMessage senderMessage);
    public abstract void setContentToSend(MESSAGE message, SenderMessage senderMessage);
    public abstract void setContentToReceive(MESSAGE message, ImMessageData imMessageData);
    public abstract void setTypeToReceive(MESSAGE message, ImMessageData imMessageData);
    public abstract void setExtraToSend(MESSAGE message, SenderMessage senderMessage);
    public abstract void setExtraToReceive(MESSAGE message, ImMessageData imMessageData);
}

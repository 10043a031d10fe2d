/*
 * Converts sticker-text messages by implementing IMessageTranslator directly. It maps a local
 * BaseMessage to a SenderMessage sent as text, and maps server ImMessageData back to a BaseMessage
 * whose type, sender flag, avatar and name depend on the message status. One shared instance comes
 * from a lazily created holder.
 */
package com.dianping.parrot.kit.mvp.translator;

import android.content.Context;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

import java.lang.ref.WeakReference;

public class StickerTextMessageTranslator implements IMessageTranslator<BaseMessage, ImMessageData, SenderMessage, BaseMessage> {

    static class MTStickerTextMessageTranslatorHolder {
        public static StickerTextMessageTranslator inner = new StickerTextMessageTranslator();
    }

    public static StickerTextMessageTranslator getInstance() {
        return MTStickerTextMessageTranslatorHolder.inner;
    }

    @Override
    public void setContext(WeakReference<Context> context) {

    }

    @Override
    public SenderMessage translateToSend(BaseMessage message) {
        return SenderMessage.build()
                .sender(Sender.TXT)
                .message(message.getMessageBody())
                .type(message.getType())
                .userId(message.getPeerId())
                .shopId(message.getSelfId());
    }

    @Override
    public BaseMessage translateToReceive(ImMessageData data) {
        BaseMessage baseMessage = BaseMessage.build();
        baseMessage
                .messageBody(data.message)
                .messageId(data.messageId + "")
                .dateTime(data.msgFormatTime);
        // Status 1 marks a message sent by this side, which is shown as a delivered sticker with
        // the shop's logo and name as self. Any other status is treated as received, with the
        // user's face and name as the peer.
        if (data.messageStatus == 1) { //我发送的消息
            baseMessage
                    .messageType(DefaultMessageType.SEND_STICKER_TEXT)
                    .sendStatus(BaseMessage.SendStatus.SEND_SUCCEED)
                    .isSender(true)
                    .selfAvatar(data.shopLogo)
                    .selfName(data.shopName);
        } else {
            baseMessage
                    .messageType(DefaultMessageType.RECEIVE_STICKER_TEXT)
                    .isSender(false)
                    .peerAvatar(data.userFace)
                    .peerName(data.userName);
        }
        return baseMessage;
    }
}

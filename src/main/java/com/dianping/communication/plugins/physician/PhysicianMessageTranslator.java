/*
 * Converts between physician card messages and the messaging layer, as a shared singleton. On
 * receipt, it copies the send unit's fields into the message and builds the card's jump URL from
 * shop and unit values. On send, it puts only the physician id into the outgoing body, with the
 * sender set to TXT. The direction type is chosen from messageStatus.
 */
package com.dianping.communication.plugins.physician;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

public class PhysicianMessageTranslator extends BaseMessageTranslator<PhysicianMessage> {

    public static PhysicianMessageTranslator getInstance() {
        return PhysicianMessageTranslatorHolder.translate;
    }

    private static class PhysicianMessageTranslatorHolder {
        public static PhysicianMessageTranslator translate = new PhysicianMessageTranslator();
    }


    @Override
    public void setContentToReceive(PhysicianMessage message, ImMessageData imMessageData) {

        ImSendUnitDo receiveUnitDo = imMessageData.imSendUnit;

        // With no send unit, the message keeps null fields and no jump URL.
        if (receiveUnitDo != null) {
            message
                    .physicianID(receiveUnitDo.bizId)
                    .physicianName(receiveUnitDo.title)
                    .physicianDes(receiveUnitDo.desc)
                    .physicianTitle(receiveUnitDo.unitName)
                    .coverImgUrl(receiveUnitDo.imageUrl);

            String url = "https://mapi.platform.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            // Appends four query values without encoding. For example, shopType 2, messageType 7,
            // shopId 100 and bizId "abc" produce
            // "...?&shoptype=2&unittype=7&shopid=100&bizid=abc".
            url += "&shoptype=" + receiveUnitDo.shopType + "&unittype=" + imMessageData.messageType + "&shopid=" + imMessageData.shopId + "&bizid=" + receiveUnitDo.bizId;
            message.jumpUrl(url);
        }
    }

    @Override
    public void setContentToSend(PhysicianMessage message, SenderMessage senderMessage) {
        // Sends only the id, so the title, name, description and image are not carried in the
        // outgoing body.
        senderMessage.message(message.getPhysicianID());
    }

    @Override
    public void setExtraToReceive(PhysicianMessage message, ImMessageData imMessageData) {
    }

    @Override
    public void setExtraToSend(PhysicianMessage message, SenderMessage senderMessage) {

    }

    @Override
    public void setTypeToReceive(PhysicianMessage message, ImMessageData imMessageData) {
        // Status 1 selects the send-side physician type, and every other status selects the
        // receive-side type.
        if (imMessageData.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_PHYSICIAN);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_PHYSICIAN);
        }
    }

    @Override
    public PhysicianMessage getMessageInstance() {
        return PhysicianMessage.build();
    }

    @Override
    public void setSenderToSend(PhysicianMessage message, SenderMessage senderMessage) {
        // Marks the outgoing message with the TXT sender.
        senderMessage.sender(Sender.TXT);
    }
}

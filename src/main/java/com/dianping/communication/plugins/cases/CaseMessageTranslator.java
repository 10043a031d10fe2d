/*
 * Maps server records to CaseIMMessage and back, through one lazily created instance. On receive
 * it copies the fields of imSendUnit into the message and builds a jump URL from the shop and unit
 * data. On send, only the case id goes out, as TXT. The message type follows messageStatus.
 */
package com.dianping.communication.plugins.cases;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

public class CaseMessageTranslator extends BaseMessageTranslator<CaseIMMessage> {

    private static class CaseMessageTranslatorHolder {
        public static CaseMessageTranslator translate = new CaseMessageTranslator();
    }

    public static CaseMessageTranslator getInstance() {
        return CaseMessageTranslatorHolder.translate;
    }


    @Override
    public CaseIMMessage getMessageInstance() {
        return CaseIMMessage.build();
    }

    @Override
    public void setContentToReceive(CaseIMMessage message, ImMessageData imMessageData) {
        ImSendUnitDo receiveUnitDo = imMessageData.imSendUnit;
        // Without a unit, every case field and the jump URL stay null.
        if (receiveUnitDo != null)   {
            message.caseID(receiveUnitDo.bizId);
            // Names cross over: unitName becomes the case title and title becomes the case name,
            // which the view holder puts in its title and name views.
            message.caseTitle(receiveUnitDo.unitName);
            message.caseName(receiveUnitDo.title);
            message.coverImageUrl(receiveUnitDo.imageUrl);
            message.caseDes(receiveUnitDo.desc);
            String url = "https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            // The base already ends in "?", so with shopType 2, messageType 4, shopId 100 and
            // bizId 7 the query reads "?&shoptype=2&unittype=4&shopid=100&bizid=7".
            url += "&shoptype=" + receiveUnitDo.shopType + "&unittype=" + imMessageData.messageType + "&shopid=" + imMessageData.shopId + "&bizid=" + receiveUnitDo.bizId;
            message.jumpUrl(url);
        }
    }

    @Override
    public void setContentToSend(CaseIMMessage message, SenderMessage senderMessage) {
        // Only the case id is sent; on receive the other fields are read from imSendUnit.
        senderMessage.message(message.getCaseID());

    }

    @Override
    public void setTypeToReceive(CaseIMMessage message, ImMessageData imMessageData) {
        // Status 1 marks a case this side sent; any other value is shown as received.
        if (imMessageData.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_CASE);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_CASE);
        }
    }

    @Override
    public void setSenderToSend(CaseIMMessage message, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToReceive(CaseIMMessage message, ImMessageData imMessageData) {
    }

    @Override
    public void setExtraToSend(CaseIMMessage message, SenderMessage senderMessage) {
    }
}

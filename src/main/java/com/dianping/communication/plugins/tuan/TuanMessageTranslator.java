/*
 * Converts between the IM transport data and TuanIMMessage. One shared instance is created lazily
 * through a holder class, so the JVM's class initialisation builds it once. On receive, it copies
 * the deal fields out of imSendUnit, builds a jump URL and picks the send or receive type from the
 * message status. On send, it puts only the deal id into the outgoing message, marked as text.
 */
package com.dianping.communication.plugins.tuan;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

/**
 * Translate the imsdk message to tuan message
 * 转换数据
 */
public class TuanMessageTranslator extends BaseMessageTranslator<TuanIMMessage>{

    private static class TuanMessageTranslatorHolder{
        public static TuanMessageTranslator translate = new TuanMessageTranslator();
    }

    public static TuanMessageTranslator getInstance(){
        return TuanMessageTranslatorHolder.translate;
    }

    @Override
    public void setContentToReceive(TuanIMMessage message, ImMessageData imMessageData) {
        // transfer ImMessageData to Tuan Message
        ImSendUnitDo receiveUnitDo = imMessageData.imSendUnit;
        // If the data has no send unit, the message keeps its default fields: null strings, zero
        // prices and no jump URL.
        if(receiveUnitDo!=null){
            message.dealID(receiveUnitDo.bizId);
            message.tuanName(receiveUnitDo.title);
            message.coverImageUrl(receiveUnitDo.imageUrl);
            // The names cross over here: the source's salePrice becomes maketPrice, which is shown
            // as the current price, and the source's marketPrice becomes originPrice, which is
            // shown struck through.
            message.maketPrice(receiveUnitDo.salePrice);
            message.oringinPrice(receiveUnitDo.marketPrice);
            message.tuanTitle(receiveUnitDo.unitName);
            String url = "https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";

            // The base ends with "?", so the query starts "?&". For shopType 1, messageType 6,
            // shopId 100 and bizId "a", the suffix is
            // "?&shoptype=1&unittype=6&shopid=100&bizid=a".
            url += "&shoptype="+receiveUnitDo.shopType
                    +"&unittype="+imMessageData.messageType
                    +"&shopid="+imMessageData.shopId
                    +"&bizid="+receiveUnitDo.bizId;
            message.jumpUrl(url);
        }
    }

    @Override
    public void setExtraToReceive(TuanIMMessage message, ImMessageData imMessageData) {
    }

    @Override
    public void setContentToSend(TuanIMMessage message, SenderMessage senderMessage) {
        // Only the deal id travels as the message body; the name, prices and image are not sent.
        senderMessage.message(message.getDealID());
    }

    @Override
    public void setExtraToSend(TuanIMMessage message, SenderMessage senderMessage) {
    }

    @Override
    public void setTypeToReceive(TuanIMMessage message, ImMessageData imMessageData) {
        // Any status other than 1 is treated as received.
        if(imMessageData.messageStatus==1){
            // status 1: message sent by this side
            message.messageType(MessageTypeGenerate.SEND_TUAN);
        }else{
            message.messageType(MessageTypeGenerate.RECEIVE_TUAN);
        }
    }

    @Override
    public TuanIMMessage getMessageInstance() {
        return TuanIMMessage.build();
    }

    @Override
    public void setSenderToSend(TuanIMMessage message, SenderMessage senderMessage) {
        // Tuan messages go out under the text sender type, carrying the deal id as their content.
        senderMessage.sender(Sender.TXT);
    }
}

/*
 * Maps package messages between the server's ImMessageData and TaoCanIMMessage. On receive, it
 * copies the send unit's fields and builds a jump URL that includes shop type, message type, shop
 * id and business id. On send, only the package id goes out, as plain text. Neither direction uses
 * extra data.
 */
package com.dianping.communication.plugins.taocan;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

public class TaoCanMessageTranslator extends BaseMessageTranslator<TaoCanIMMessage> {

    private static class TaoCanMessageTranslatorHolder {
        public static TaoCanMessageTranslator translate = new TaoCanMessageTranslator();
    }

    public static TaoCanMessageTranslator getInstance() {
        return TaoCanMessageTranslatorHolder.translate;
    }


    @Override
    public void setContentToReceive(TaoCanIMMessage message, ImMessageData imMessageData) {
        // With no send unit nothing is filled, and the message keeps null strings, zero prices and
        // no jump URL.
        ImSendUnitDo receiveUnitDo = imMessageData.imSendUnit;

        if (receiveUnitDo != null) {

            message.taocanID(receiveUnitDo.bizId);
            message.taocanName(receiveUnitDo.title);
            message.coverImageUrl(receiveUnitDo.imageUrl);
            // Names cross over here: salePrice goes into maketPrice and marketPrice into
            // oringinPrice.
            message.maketPrice( receiveUnitDo.salePrice );
            message.oringinPrice(receiveUnitDo.marketPrice);
            message.taocanDes(receiveUnitDo.desc);
            message.taocanTitle(receiveUnitDo.unitName);

            String url = "https://mapi.example/general/platform/dzim/shell/shop_queryuniturl.bin?";
            // Parameters are appended after the fixed endpoint's trailing "?". With shopType 1,
            // messageType 3, shopId 100 and bizId "55", the query part is
            // "?&shoptype=1&unittype=3&shopid=100&bizid=55".
            url += "&shoptype=" + receiveUnitDo.shopType + "&unittype=" + imMessageData.messageType + "&shopid=" + imMessageData.shopId + "&bizid=" + receiveUnitDo.bizId;

            message.jumpUrl(url);
        }
    }

    @Override
    public void setContentToSend(TaoCanIMMessage message, SenderMessage senderMessage) {

        // Only the id is sent; the receiving side rebuilds the card from the server's send unit,
        // not from this text.
        senderMessage.message(message.getTaocanID());
    }

    @Override
    public void setTypeToReceive(TaoCanIMMessage message, ImMessageData imMessageData) {

        // messageStatus 1 marks a message this side sent; any other value is rendered as received.
        if (imMessageData.messageStatus == 1) { //消息由自己发出
            message.messageType(MessageTypeGenerate.SEND_TAOCAN);
        } else {
            //由对方发给自己的消息
            message.messageType(MessageTypeGenerate.RECEIVE_TAOCAN);
        }
    }

    @Override
    public TaoCanIMMessage getMessageInstance() {
        return TaoCanIMMessage.build();
    }

    @Override
    public void setSenderToSend(TaoCanIMMessage message, SenderMessage senderMessage) {

        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToReceive(TaoCanIMMessage message, ImMessageData imMessageData) {

    }

    @Override
    public void setExtraToSend(TaoCanIMMessage message, SenderMessage senderMessage) {

    }

}

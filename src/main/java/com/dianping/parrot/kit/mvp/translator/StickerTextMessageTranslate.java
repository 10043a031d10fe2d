/*
 * Builds an outgoing sticker-text message from a string, giving it a random UUID as its id and the
 * SEND_STICKER_TEXT type. It is shared through a lazily created holder singleton.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.interfaces.IMessageFactory;
import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.util.UUID;

public class StickerTextMessageTranslate implements IMessageFactory {

    static class MTStickerTextMessageTranslateHolder {
        public static StickerTextMessageTranslate inner = new StickerTextMessageTranslate();
    }

    public static StickerTextMessageTranslate getInstance() {
        return MTStickerTextMessageTranslateHolder.inner;
    }

    /**
     * The string becomes the body unchanged, and each call gets its own random id.
     */
    public BaseMessage translate(String messageStr) {
        return BaseMessage.build()
                .messageId(UUID.randomUUID().toString())
                .messageType(DefaultMessageType.SEND_STICKER_TEXT)
                .messageBody(messageStr);
    }


}

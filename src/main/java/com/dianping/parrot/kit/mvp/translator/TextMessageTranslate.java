/*
 * Builds an outgoing plain-text message from a string, giving it a random UUID as its id and the
 * SEND_TEXT type. One shared instance comes from a lazily created holder.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.interfaces.IMessageFactory;
import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.util.UUID;

public class TextMessageTranslate implements IMessageFactory {

    static class TextMessageTranslateHolder {
        public static TextMessageTranslate inner = new TextMessageTranslate();
    }

    public static TextMessageTranslate getInstance() {
        return TextMessageTranslate.TextMessageTranslateHolder.inner;
    }

    /**
     * The string is stored as the body unchanged, and every call produces a new id.
     */
    public BaseMessage translate(String messageStr) {
        return BaseMessage.build()
                .messageId(UUID.randomUUID().toString())
                .messageType(DefaultMessageType.SEND_TEXT)
                .messageBody(messageStr);
    }

}

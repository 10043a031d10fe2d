/*
 * Builds an outgoing image message from a local image path and its pixel size. The message gets a
 * fresh random UUID as its id, the SEND_IMAGE type and the SEND_GOING status, and one shared
 * instance is created lazily through a holder class.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.interfaces.IMessageFactory;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImageMessage;

import java.util.UUID;

public class ImageMessageTranslate implements IMessageFactory {

    /**
     * The JVM initializes this holder on the first getInstance call, so the single instance is
     * created lazily and once, without explicit locking.
     */
    static class ImageMessageTranslateHolder {
        public static ImageMessageTranslate inner = new ImageMessageTranslate();
    }

    public static ImageMessageTranslate getInstance() {
        return ImageMessageTranslate.ImageMessageTranslateHolder.inner;
    }

    /**
     * The path is stored as the local path, which ImageMessageTranslator later reads back through
     * getLocalPath when sending.
     */
    public BaseMessage translate(String imageUrl, int imageWidth, int imageHeight) {
        return ImageMessage.build()
                .messageId(UUID.randomUUID().toString())
                .localPath(imageUrl)
                .width(imageWidth)
                .height(imageHeight)
                .messageType(DefaultMessageType.SEND_IMAGE)
                .sendStatus(BaseMessage.SendStatus.SEND_GOING);
    }

}

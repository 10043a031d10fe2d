/*
 * Converts image messages between the chat model and the wire types by filling in the receive and
 * send hooks of BaseMessageTranslator. On receive, it parses the server's small and large image
 * strings into remote URLs and a pixel size, and uses the status to choose between the send and
 * receive types. On send, it marks the message as media and passes the local path along with the
 * size. Everything is reached through a lazily created holder singleton.
 */
package com.dianping.parrot.kit.mvp.translator;

import android.text.TextUtils;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;

public class ImageMessageTranslator extends BaseMessageTranslator<ImageMessage> {

    private static final String TAG = ImageMessageTranslator.class.getSimpleName();

    private static class ImageMessageTranslatorHolder {
        public static ImageMessageTranslator translate = new ImageMessageTranslator();
    }

    public static ImageMessageTranslator getInstance() {
        return ImageMessageTranslatorHolder.translate;
    }

    @Override
    public void setContentToReceive(ImageMessage imageMessage, ImMessageData imMessageData) {
        // A string without ';' carries no size and is skipped, which leaves the small URL unset.
        if (!TextUtils.isEmpty(imMessageData.smallImage) && imMessageData.smallImage.contains(";")) { // 图片url格式: 地址;宽*高
            String imageUrl = imMessageData.smallImage;
            parseUrl(imageMessage, imageUrl, true);
        }
        if (!TextUtils.isEmpty(imMessageData.largeImage) && imMessageData.largeImage.contains(";")) { // 图片url格式: 地址;宽*高
            String imageUrl = imMessageData.largeImage;
            // The small image supplies the size when one was parsed. A large image alone supplies
            // both its URL and its size, so "b.jpg;800*600" gives width 800 and height 600.
            if (TextUtils.isEmpty(imageMessage.getRemoteSmallURL())) {
                parseUrl(imageMessage, imageUrl, false);
            } else {
                imageMessage.remoteLargeURL(imageUrl.split(";")[0]);
            }
        }
    }

    private void parseUrl(ImageMessage imageMessage, String imageUrl, boolean isSmall) {
        // The caller has already checked for ';', so index 1 exists. The -1 limit keeps a trailing
        // empty part, so "a.jpg;" gives ["a.jpg", ""] and the size is left unchanged. For
        // "a.jpg;200*100", the width becomes 200 and the height 100, and both numbers must parse
        // as decimal integers.
        String[] imageInfo = imageUrl.split(";", -1);
        if (isSmall) {
            imageMessage.remoteSmallURL(imageInfo[0]);
        } else {
            imageMessage.remoteLargeURL(imageInfo[0]);
        }

        if (imageInfo[1].contains("*")) {
            imageMessage.width(Integer.parseInt(imageInfo[1].split("\\*")[0]));
            imageMessage.height(Integer.parseInt(imageInfo[1].split("\\*")[1]));
        }
    }

    @Override
    public void setTypeToReceive(ImageMessage imageMessage, ImMessageData imMessageData) {
        // Status 1 marks a message sent by this side, which is shown as SEND_IMAGE; any other
        // value is shown as received.
        if (imMessageData.messageStatus == 1) {
            imageMessage.messageType(DefaultMessageType.SEND_IMAGE);
        } else {
            imageMessage.messageType(DefaultMessageType.RECEIVE_IMAGE);
        }
    }

    @Override
    public void setExtraToReceive(ImageMessage imageMessage, ImMessageData imMessageData) {

    }

    @Override
    public ImageMessage getMessageInstance() {
        return ImageMessage.build();
    }

    @Override
    public void setSenderToSend(ImageMessage imageMessage, SenderMessage senderMessage) {
        senderMessage.sender(Sender.MEDIA);
    }

    @Override
    public void setContentToSend(ImageMessage imageMessage, SenderMessage senderMessage) {
        // The local file path, not a remote URL, goes out as the message content, and the size is
        // narrowed to int for SenderMessage.
        senderMessage.message(imageMessage.getLocalPath())
                .width((int) imageMessage.getWidth())
                .height((int)imageMessage.getHeight());
    }

    @Override
    public void setExtraToSend(ImageMessage imageMessage, SenderMessage senderMessage) {

    }

}

package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.interfaces.IMsgType;

/**
 * The kit's own message types: text, sticker text and image, each sent and received. Codes as the
 * server sends them; MessageTypeProxy swaps a generated type of the same name in.
 */
public enum DefaultMessageType implements IMsgType {
    SEND_TEXT("send_text", "0"),
    RECEIVE_TEXT("receive_text", "0"),
    SEND_STICKER_TEXT("send_sticker_text", "5"),
    RECEIVE_STICKER_TEXT("receive_sticker_text", "5"),
    SEND_IMAGE("send_image", "2"),
    RECEIVE_IMAGE("receive_image", "2");

    public String name;
    public String type;

    DefaultMessageType(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }
}

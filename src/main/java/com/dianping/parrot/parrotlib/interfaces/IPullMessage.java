package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;

/**
 * A pull of chat messages from the server.
 */
public interface IPullMessage {
    String getShopId();

    String getUserId();

    int getStatus();

    int getLastMessageId();

    int getMaxNum();

    void sendPull(ReceiveCallBackWithStatus callBack);
}

package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.common.Sender;

/**
 * An outgoing message: what is sent, from whom to whom, and the sender kind that sends it.
 */
public interface ISendMessage {
    int getAppId();

    Sender getSender();

    String getToId();

    String getFromId();

    String getMessage();

    int getWidth();

    int getHeight();

    String getType();

    String getExtraData();

    ISendMessage updateMessage(String message);

    ISendMessage updateMessage(String message, String extraData);

    void sendMessage(SendCallBack callBack);
}

package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.SendCallBack;

/**
 * Sends a message of one kind through its helper.
 */
public interface ISender {
    void send(ISendMessage message, SendCallBack callBack);

    IHelper getSendHelper();
}

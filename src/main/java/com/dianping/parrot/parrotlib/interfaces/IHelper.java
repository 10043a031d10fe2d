package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.parrot.parrotlib.callback.SendCallBack;

/**
 * Does the network work of sending one message.
 */
public interface IHelper {
    void send(ISendMessage message, SendCallBack callBack);
}

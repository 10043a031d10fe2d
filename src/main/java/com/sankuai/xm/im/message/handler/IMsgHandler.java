package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * Prepares an outgoing message of one type before it is stored and sent.
 */
public interface IMsgHandler {

    /**
     * Fills the routing fields of msg; 0 on success, otherwise the error code.
     */
    int prepare(IMMessage msg);
}

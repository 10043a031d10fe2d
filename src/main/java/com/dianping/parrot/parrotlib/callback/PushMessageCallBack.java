/*
 * Receives pushed messages: new arrivals, refreshed messages, and read notices by object id.
 */
package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImMessageData;

public interface PushMessageCallBack {
    void onReceive(ImMessageData messageData);
    void onRefresh(ImMessageData messageData);
    void onRead(String objectId);
}

/*
 * Registry contract: listeners register PushMessageCallBack instances, and push handlers call the
 * notify methods to forward a message, a refresh or read ids.
 */
package com.dianping.parrot.parrotlib.interfaces;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.parrotlib.callback.PushMessageCallBack;

public interface IPushMessage {

    void register(PushMessageCallBack callBack);

    void unRegister(PushMessageCallBack callBack);

    void notifyMessage(ImMessageData messageBody);

    void notifyRefresh(ImMessageData messageData);

    void notifyRead(String ids);
}

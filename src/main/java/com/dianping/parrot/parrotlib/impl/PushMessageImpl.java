/*
 * Keeps one process-wide registry of push callbacks and passes each incoming message, refresh or
 * read notice on to every registered callback. Callers get the shared instance from getInstance
 * and register listeners. Each notify method then walks a snapshot of the list, so a listener
 * added while a notice is being dispatched is not called for that notice.
 */
package com.dianping.parrot.parrotlib.impl;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.parrotlib.callback.PushMessageCallBack;
import com.dianping.parrot.parrotlib.interfaces.IPushMessage;

import java.util.Vector;

public class PushMessageImpl implements IPushMessage {

    private static final String TAG = PushMessageImpl.class.getSimpleName();

    private static String shopAccountId;

    private Vector<PushMessageCallBack> list = new Vector<>();

    /**
     * Holder idiom: the JVM builds the single instance the first time getInstance touches this
     * nested class, exactly once, under class-initialization locking.
     */
    private static class PushMessageImplHolder {
        public static PushMessageImpl pushMessage = new PushMessageImpl();
    }

    public static PushMessageImpl getInstance() {
        return PushMessageImpl.PushMessageImplHolder.pushMessage;
    }

    public void setShopAccountId(String shopAccountId) {
        PushMessageImpl.shopAccountId = shopAccountId;
    }


    @Override
    public void register(PushMessageCallBack callBack) {
        // Duplicates, judged by equals, are ignored, so a callback registered twice still gets one
        // call per notice.
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
    }

    @Override
    public void unRegister(PushMessageCallBack callBack) {
        if (list.contains(callBack)) {
            list.remove(callBack);
        }
    }

    @Override
    public void notifyMessage(ImMessageData messageBody) {
        if (list.size() != 0) {
            // Iterating over a copied array lets a callback register or unregister during dispatch
            // without the Vector's iterator throwing ConcurrentModificationException.
            for (PushMessageCallBack callBack : list.toArray(new PushMessageCallBack[0])) {
                callBack.onReceive(messageBody);
            }
        }
    }

    @Override
    public void notifyRefresh(ImMessageData messageData) {
        if (list.size() != 0) {
            for (PushMessageCallBack callBack : list.toArray(new PushMessageCallBack[0])) {
                callBack.onRefresh(messageData);
            }
        }
    }

    @Override
    public void notifyRead(String ids) {
        if (list.size() != 0) {
            for (PushMessageCallBack callBack : list.toArray(new PushMessageCallBack[0])) {
                callBack.onRead(ids);
            }
        }
    }
}

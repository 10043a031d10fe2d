/*
 * Lazily created single sender for text messages. It signals sending() to a non-null callback and
 * passes the message to the helper it has held since the first getInstance call.
 */
package com.dianping.parrot.parrotlib.common;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.IHelper;
import com.dianping.parrot.parrotlib.interfaces.ISendMessage;
import com.dianping.parrot.parrotlib.interfaces.ISender;

public class TextSender implements ISender {

    private static TextSender instance;
    IHelper helper;

    /**
     * Double-checked creation. The helper argument matters only on the first call; later calls
     * return the existing sender unchanged.
     */
    public static TextSender getInstance(IHelper helper) {
        if (instance == null) {
            synchronized (TextSender.class) {
                if (instance == null) {
                    instance = new TextSender(helper);
                }
            }

        }
        return instance;
    }

    private TextSender(IHelper helper) {
        this.helper = helper;
    }

    @Override
    public void send(ISendMessage message, SendCallBack callBack) {
        if (callBack != null)
            callBack.sending();
        helper.send(message, callBack);
    }

    @Override
    public IHelper getSendHelper() {
        return helper;
    }


}

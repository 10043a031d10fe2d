/*
 * Lazily created single sender for media messages. It signals sending() to a non-null callback,
 * then hands the message to its helper. Only the helper passed on the first getInstance call is
 * kept.
 */
package com.dianping.parrot.parrotlib.common;

import android.util.Log;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.IHelper;
import com.dianping.parrot.parrotlib.interfaces.ISendMessage;
import com.dianping.parrot.parrotlib.interfaces.ISender;

public class MediaSender implements ISender {

    private static MediaSender instance;
    private final String TAG = MediaSender.class.getSimpleName();
    IHelper helper;

    private MediaSender(IHelper helper) {
        this.helper = helper;
    }

    public static MediaSender getInstance(IHelper helper) {
        if (instance == null) {
            synchronized (MediaSender.class) {
                if (instance == null) {
                    instance = new MediaSender(helper);
                }
            }
        }
        return instance;
    }

    @Override
    public void send(ISendMessage message, SendCallBack callBack) {
        // Logs at error level on every send, whatever the outcome.
        Log.e(TAG, TAG + "Send");
        if (callBack != null)
            callBack.sending();
        // A null callBack is passed on unchanged; both shown helpers check it before use.
        helper.send(message, callBack);
    }

    @Override
    public IHelper getSendHelper() {
        return helper;
    }
}

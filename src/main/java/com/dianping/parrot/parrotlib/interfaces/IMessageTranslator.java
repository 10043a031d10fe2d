package com.dianping.parrot.parrotlib.interfaces;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Codec of one message kind: turns a shown message into the one that is sent, and a received
 * message into the one that is shown.
 *
 * @param <SEND_IN>     message handed in to send
 * @param <RECEIVE_IN>  message as received from the server
 * @param <SEND_OUT>    message as sent to the server
 * @param <RECEIVE_OUT> message as shown
 */
public interface IMessageTranslator<SEND_IN, RECEIVE_IN, SEND_OUT, RECEIVE_OUT> {

    void setContext(WeakReference<Context> context);

    SEND_OUT translateToSend(SEND_IN message);

    RECEIVE_OUT translateToReceive(RECEIVE_IN message);
}

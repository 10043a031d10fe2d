/*
 * Reports the stages of a send: started, completed with a message id, failed, or rejected with a
 * tip.
 */
package com.dianping.parrot.parrotlib.callback;

import com.dianping.models.ImMessageTipDo;

public interface SendCallBack {
    void sending();
    void sendComplete(String messageId);
    void sendError(String message);
    void sendIllegality(ImMessageTipDo tipDo, String messageId);
}

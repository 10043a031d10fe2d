package com.dianping.parrot.kit.mvp;

import android.os.Handler;
import android.os.Looper;

import com.dianping.models.ImMessageTipDo;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.callback.SendCallBack;

/**
 * Shows the course of one send in the chat window: the message appears (or moves to the newest
 * place on a resend) as sending, then turns sent, failed or illegal. A sent message takes the id
 * the server gave it. Every view call runs on the main thread.
 */
public class SendCallBackImpl implements SendCallBack {

    private final BaseMessage message;
    private final IView view;
    private final boolean isReSend;
    private final boolean isShowBefore;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param isReSend     the message is already shown and is sent again
     * @param isShowBefore the message was shown (as a preview) before the send started
     */
    public SendCallBackImpl(BaseMessage message, IView view, boolean isReSend, boolean isShowBefore) {
        this.message = message;
        this.view = view;
        this.isReSend = isReSend;
        this.isShowBefore = isShowBefore;
    }

    @Override
    public void sending() {
        message.sendStatus(BaseMessage.SendStatus.SEND_GOING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isReSend) {
                    view.reSendMessage(message);
                } else if (!isShowBefore) {
                    view.addMessage(message);
                } else {
                    view.updateMessageCommon(message);
                }
            }
        });
    }

    @Override
    public void sendComplete(final String messageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                message.sendStatus(BaseMessage.SendStatus.SEND_SUCCEED);
                // Found by its local id first; the server id then stands in the list, so pulls
                // anchor at it and the polled copy of this message is known.
                view.updateMessageCommon(message);
                message.messageId(messageId);
            }
        });
    }

    @Override
    public void sendError(String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                message.sendStatus(BaseMessage.SendStatus.SEND_FAILED);
                view.updateMessageCommon(message);
            }
        });
    }

    /**
     * Tip status 2 means sensitive words, any other nonzero status an illegal message, as in
     * BaseMessageTranslator.
     */
    @Override
    public void sendIllegality(final ImMessageTipDo tipDo, final String messageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                message.sendStatus(tipDo != null && tipDo.tipStatus == 2
                        ? BaseMessage.SendStatus.SEND_SENSITIVE : BaseMessage.SendStatus.SEND_ILLEGAL);
                if (tipDo != null) {
                    message.illicitUrl(tipDo.tipIconUrl);
                }
                view.updateMessageCommon(message);
                message.messageId(messageId);
                view.sendIllegality(message, tipDo);
            }
        });
    }
}

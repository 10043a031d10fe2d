package com.dianping.parrot.kit.mvp;

import com.dianping.parrot.parrotlib.DataRepository;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;

/**
 * Asks the server for the shop's unread chat state and hands the answer to the unread callback the
 * app set on BellKit (ParrotLib keeps it).
 */
public class MessageStatusPresenter {

    private final IDataRepository data;

    private MessageStatusPresenter() {
        data = new DataRepository();
    }

    private static class MessageStatusPresenterHolder {
        private static final MessageStatusPresenter instance = new MessageStatusPresenter();
    }

    public static MessageStatusPresenter getInstance() {
        return MessageStatusPresenterHolder.instance;
    }

    /**
     * Nothing is requested while no unread callback is set or the kit has no network service yet.
     */
    public void getUnReadMessageNum() {
        ReceiveCallBack callBack = ParrotLib.getInstance().unReadMessageCallBack();
        if (callBack != null && ParrotLib.getInstance().service() != null) {
            data.getUnReadMessageStatus(callBack);
        }
    }
}

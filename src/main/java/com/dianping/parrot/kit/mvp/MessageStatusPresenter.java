package com.dianping.parrot.kit.mvp;

import com.dianping.parrot.parrotlib.DataRepository;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;
import com.dianping.sharkpush.SharkPush;

/**
 * Asks the server for the shop's unread chat state and hands the answer to the unread callback the
 * app set on BellKit (ParrotLib keeps it).
 */
public class MessageStatusPresenter {

    private final IDataRepository data;

    /**
     * The count is asked for again each time the push connection comes up, since pushes may have
     * been missed while it was down.
     */
    private MessageStatusPresenter() {
        data = new DataRepository();
        SharkPush.addStatusListener(new SharkPush.StatusListener() {
            @Override
            public void onChange(boolean isReady) {
                if (isReady) {
                    getUnReadMessageNum();
                }
            }
        });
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

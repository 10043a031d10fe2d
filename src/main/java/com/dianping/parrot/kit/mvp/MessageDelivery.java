package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Where ParrotMessageQueue hands its translated messages: the chat screen, seen through the
 * presenter.
 */
public interface MessageDelivery {

    /**
     * How the next postMessages shows its messages: after the newest (isShowEnd) or before the
     * oldest, and as a push or as a pulled page.
     */
    void setShow(boolean isShowEnd, boolean isPush);

    boolean hasMessageById(BaseMessage msg);

    boolean checkSubscriptionNotificationMessage(BaseMessage msg);

    void postMessages(List<BaseMessage> messages);

    void postDisplayMessages(List<BaseMessage> messages);

    void postDisplayPushMessages(List<BaseMessage> messages);

    WeakReference<Context> getContext();

    void updateMessageForSubscriptionNotificationMessage(BaseMessage msg);

    void updateMessage(BaseMessage msg);
}

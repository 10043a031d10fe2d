/*
 * Operations the chat presenter and message delivery call on the chat screen. They cover adding
 * messages from sends, pulls and pushes, updating read and send status, quick replies, the plus
 * menu and the polling interval. The first and last message ids are read as pull anchors and
 * parsed as integers.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;

import com.dianping.models.ImMessageTipDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public interface IView {

    void addMessage(BaseMessage msg);

    /**
     * ChatPresenter passes the pull's isShowEnd through the delivery so the screen knows whether
     * the batch belongs at the end.
     */
    void addMessages(List<BaseMessage> messages, boolean isShowEnd);

    void addPushMessage(List<BaseMessage> messages, boolean lastItem);

    void updateMessageFromPush(BaseMessage msg);

    void updateReadStatusByIds(String[] idArray);

    void fillQuickLayout(QuickReplyListDo quickReplyListDo);

    WeakReference<Context> getWeakReferenceContext();

    String getFirstMessageId();

    String getLastMessageId();

    IChatPresenter getPresenter();

    void onComplete();

    boolean isLastPosition();

    /**
     * ChatPresenter passes the server's rangeTime here, or PollingService.pollingTime when none is
     * given.
     */
    void resetPollingTime(int rangeTime);

    boolean hasMessageById(BaseMessage msg);

    boolean checkSubscriptionNotificationMessage(BaseMessage msg);

    void updateMessageForSubscriptionNotificationMessage(final BaseMessage msg);

    boolean hasMessageId(String id);

    void sendIllegality(BaseMessage message, ImMessageTipDo imMessageTipDo);

    void releasePlusBtn();

    void updateMessageCommon(final BaseMessage msg);

    void reSendMessage(BaseMessage message);

    void deleteMessage(BaseMessage message);

    void showPopView(int viewType);
}

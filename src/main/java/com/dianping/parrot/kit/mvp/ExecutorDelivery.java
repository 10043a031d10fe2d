/*
 * Passes messages from the queue to the view. Display calls are posted through a main-looper
 * Handler so the view changes on the UI thread, while lookups and single-message updates call the
 * view directly on the caller's thread. setShow sets the flags postMessages reads. A posted
 * runnable reads isShowEnd when it runs, not when it was posted.
 */
package com.dianping.parrot.kit.mvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.parrot.kit.commons.model.BaseMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExecutorDelivery implements MessageDelivery {

    IView view;
    // Posts view updates to the main thread.
    Handler handler;

    /**
     * Set through setShow before each delivery; isPush picks the push path in postMessages.
     */
    boolean isShowEnd;
    boolean isPush;

    public ExecutorDelivery(IView view) {
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setShow(boolean isShowEnd,boolean isPush) {
        this.isShowEnd = isShowEnd;
        this.isPush = isPush;
    }

    @Override
    public boolean hasMessageById(BaseMessage msg) {
        return view.hasMessageById(msg);
    }

    @Override
    public boolean checkSubscriptionNotificationMessage(BaseMessage msg) {
        return view.checkSubscriptionNotificationMessage(msg);
    }

    @Override
    public void postMessages(List<BaseMessage> messages) {
        if(isPush) {
            // Pushed messages ignore isShowEnd; the view's own last-position check at run time
            // decides whether to stay at the end.
            postDisplayPushMessages(messages);
        } else {
            postDisplayMessages(messages);
        }
    }

    @Override
    public void postDisplayMessages(final List<BaseMessage> messages) {
        // A null or empty list posts nothing.
        if (messages != null && messages.size() > 0)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    view.addMessages(messages, isShowEnd);
                }

            });
    }

    @Override
    public void postDisplayPushMessages(final List<BaseMessage> messages) {
        if (messages != null && messages.size() > 0)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    boolean lastItem = view.isLastPosition();
                    view.addPushMessage(messages, lastItem);
                }

            });
    }

    @Override
    public WeakReference<Context> getContext() {
        // With no view, an empty weak reference is returned instead of null, so callers can still
        // call get().
        return view != null ? view.getWeakReferenceContext()
                : new WeakReference<Context>(null);
    }

    @Override
    public void updateMessageForSubscriptionNotificationMessage(
            BaseMessage msg) {
        view.updateMessageForSubscriptionNotificationMessage(msg);
    }

    @Override
    public void updateMessage(BaseMessage msg) {
        // Tips are sorted before the view redraws the updated message.
        msg.sortTips();
        view.updateMessageFromPush(msg);
    }

}

package com.dianping.parrot.kit.mvp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImMessageDataWrapper;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Turns received message data (pulled pages and pushes) into shown messages, one batch after the
 * other on its own worker thread, since a translator may block (a Picasso card waits for its
 * layout). Each message goes through the translator of its type (the Picasso translator when no
 * translator is registered and the data names a JS file), then the receive interceptor, which adds
 * tip rows and may drop the message (true). On the main thread, messages already shown are left
 * out, a subscription notification also updates the order message it names, a refresh replaces
 * the shown message, and the rest go to the delivery as rows: each message between its tips
 * (order below 0 before it, above 0 after it), in the order the server sent them (oldest first).
 * A batch is handed on only after the one before it is shown.
 */
public class ParrotMessageQueue {

    private static final String TAG = ParrotMessageQueue.class.getSimpleName();
    /**
     * How long the worker waits for the main thread to show a batch before it goes on.
     */
    private static final long DELIVER_TIMEOUT_SECONDS = 5;

    private final MessageDelivery delivery;
    private final LinkedBlockingQueue<Batch> queue = new LinkedBlockingQueue<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Thread worker;

    public ParrotMessageQueue(MessageDelivery delivery) {
        this.delivery = delivery;
    }

    /**
     * Starts the worker. A second start while it runs does nothing.
     */
    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, TAG);
        worker.start();
    }

    /**
     * Stops the worker and drops the batches still waiting.
     */
    public synchronized void stop() {
        queue.clear();
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * A pushed (or refreshed) message, shown after the newest one.
     */
    public void add(ImMessageDataWrapper wrapper) {
        add(wrapper, true);
    }

    /**
     * A pushed message; isEnd tells whether the list stood at its newest message when it came.
     */
    public void add(ImMessageDataWrapper wrapper, boolean isEnd) {
        if (wrapper != null) {
            queue.offer(new Batch(Collections.singletonList(wrapper), isEnd, true));
        }
    }

    /**
     * A pulled page: isShowEnd puts it after the newest message (new messages), otherwise before
     * the oldest (history).
     */
    public void addAll(List<ImMessageDataWrapper> wrappers, boolean isShowEnd) {
        if (wrappers != null && !wrappers.isEmpty()) {
            queue.offer(new Batch(new ArrayList<>(wrappers), isShowEnd, false));
        }
    }

    private void loop() {
        while (!Thread.currentThread().isInterrupted()) {
            Batch batch;
            try {
                batch = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                process(batch);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                Log.e(TAG, "message batch dropped", e);
            }
        }
    }

    void process(final Batch batch) throws InterruptedException {
        final List<BaseMessage> received = new ArrayList<>();
        final List<BaseMessage> refreshed = new ArrayList<>();
        for (ImMessageDataWrapper wrapper : batch.wrappers) {
            BaseMessage message = translate(wrapper.messageData);
            if (message == null) {
                continue;
            }
            if (wrapper.isRefreshMessage()) {
                refreshed.add(message);
            } else {
                received.add(message);
            }
        }
        if (received.isEmpty() && refreshed.isEmpty()) {
            return;
        }
        final CountDownLatch shown = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(batch, received, refreshed);
                } finally {
                    // Runs after the display the delivery has just posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shown.countDown();
                        }
                    });
                }
            }
        });
        shown.await(DELIVER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Main thread.
     */
    private void deliver(Batch batch, List<BaseMessage> received, List<BaseMessage> refreshed) {
        for (BaseMessage message : refreshed) {
            delivery.updateMessage(message);
        }
        List<BaseMessage> rows = new ArrayList<>();
        for (BaseMessage message : received) {
            if (message.getMessageId() == null || delivery.hasMessageById(message)) {
                continue;
            }
            if (delivery.checkSubscriptionNotificationMessage(message)) {
                delivery.updateMessageForSubscriptionNotificationMessage(message);
            }
            rows.addAll(toRows(message));
        }
        if (!rows.isEmpty()) {
            delivery.setShow(batch.isShowEnd, batch.isPush);
            delivery.postMessages(rows);
        }
    }

    /**
     * The message between its tips, by ascending tip order.
     */
    static List<BaseMessage> toRows(BaseMessage message) {
        message.sortTips();
        List<BaseMessage> rows = new ArrayList<>();
        List<BaseMessage> after = new ArrayList<>();
        for (BaseMessage tip : message.getTips()) {
            if (tip.getOrder() < 0) {
                rows.add(tip);
            } else {
                after.add(tip);
            }
        }
        rows.add(message);
        rows.addAll(after);
        return rows;
    }

    /**
     * Null when no translator takes the data, the translator fails, or the interceptor drops it.
     */
    BaseMessage translate(ImMessageData data) {
        if (data == null) {
            return null;
        }
        try {
            IMessageTranslator translator = BellKit.getInstance().getTranslate(data.messageType);
            if (translator == null && !TextUtils.isEmpty(data.jsName)) {
                translator = BellKit.getInstance().getPicassoTranslate();
            }
            if (translator == null) {
                Log.w(TAG, "no translator for message type " + data.messageType);
                return null;
            }
            translator.setContext(delivery.getContext());
            Object translated = translator.translateToReceive(data);
            if (!(translated instanceof BaseMessage)) {
                return null;
            }
            BaseMessage message = (BaseMessage) translated;
            IInterceptor interceptor = BellKit.getInstance().getInterceptor();
            if (interceptor != null && interceptor.interceptorTranslator(message, data)) {
                return null;
            }
            return message;
        } catch (RuntimeException e) {
            Log.e(TAG, "message " + data.messageId + " not translated", e);
            return null;
        }
    }

    static class Batch {
        final List<ImMessageDataWrapper> wrappers;
        final boolean isShowEnd;
        final boolean isPush;

        Batch(List<ImMessageDataWrapper> wrappers, boolean isShowEnd, boolean isPush) {
            this.wrappers = wrappers;
            this.isShowEnd = isShowEnd;
            this.isPush = isPush;
        }
    }
}

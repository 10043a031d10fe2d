/*
 * setUp points BellKit at the test application, registers the text translator for message type 0
 * and installs the base receive interceptor, then starts a queue that hands its results to a
 * RecordingDelivery. Tests add wrapped ImMessageData and then run the main looper until the
 * delivery records a batch or an update. tearDown stops the queue and puts the base interceptor
 * back, because BellKit is reached through getInstance and one test installs its own interceptor.
 */
package com.dianping.parrot.kit.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dianping.communication.Interceptor.BaseInterceptor;
import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImMessageDataWrapper;
import com.dianping.parrot.kit.mvp.translator.TextMessageTranslator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Received message data through the queue: translated, intercepted, left out when already shown,
 * and handed on as rows in server order with each message between its tips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParrotMessageQueueTest {

    private RecordingDelivery delivery;
    private ParrotMessageQueue queue;

    @Before
    public void setUp() {
        BellKit.context = RuntimeEnvironment.getApplication();
        BellKit.getInstance().register(0, TextMessageTranslator.getInstance())
                .receiveInterceptor(BaseInterceptor.getInstance());
        delivery = new RecordingDelivery();
        queue = new ParrotMessageQueue(delivery);
        queue.start();
    }

    @After
    public void tearDown() {
        queue.stop();
        BellKit.getInstance().receiveInterceptor(BaseInterceptor.getInstance());
    }

    /**
     * Builds a type-0 text message, the type the translator is registered for, with fixed user and
     * shop ids.
     */
    private static ImMessageData text(int id, String body) {
        ImMessageData data = new ImMessageData();
        data.messageId = id;
        data.messageType = 0;
        data.message = body;
        data.userId = "u1";
        data.shopId = "s1";
        return data;
    }

    private List<String> ids(List<BaseMessage> rows) {
        List<String> ids = new ArrayList<>();
        for (BaseMessage row : rows) {
            // Message ids are strings: a plain id reads as its number, and tip rows carry a suffix
            // after an underscore.
            ids.add(row.getMessageId());
        }
        return ids;
    }

    /**
     * Runs the main looper until the delivery got a batch or the time is up.
     */
    private List<BaseMessage> awaitPosted() throws InterruptedException {
        // At most 100 rounds with a 20 ms sleep each, so roughly two seconds; it returns null if
        // no batch arrived, which callers assert on.
        for (int i = 0; i < 100 && delivery.posted == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return delivery.posted;
    }

    /**
     * Runs a fixed 15 rounds, about 300 ms, for tests that expect nothing to be posted and so have
     * no batch to wait for.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pulledPageKeepsServerOrderWithTipsAroundTheMessage() throws Exception {
        ImMessageData first = text(5, "hello");
        first.userFirst = true;
        first.prefixText = "welcome";
        first.postText = "ask me";
        // The second argument true gives a pulled page: the delivery then receives isShowEnd true
        // and isPush false, the reverse of the false case below.
        queue.addAll(ImMessageDataWrapper.toImMessageDataWrapperList(
                new ImMessageData[]{first, text(7, "bye")}, ImMessageDataWrapper.Type.NEW), true);

        List<BaseMessage> rows = awaitPosted();

        assertNotNull(rows);
        // The prefix tip takes id 5_-2 and the post tip 5_1 around message 5; message 7 has no
        // tips and follows.
        assertEquals(Arrays.asList("5_-2", "5", "5_1", "7"), ids(rows));
        assertEquals("hello", rows.get(1).getMessageBody());
        assertTrue(delivery.isShowEnd);
        assertFalse(delivery.isPush);
    }

    @Test
    public void messagesAlreadyShownAreLeftOut() throws Exception {
        // hasMessageById reads this set, so message 5 counts as already displayed and only 8 is
        // posted.
        delivery.shown.add("5");
        queue.add(new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, text(5, "again")), false);
        queue.add(new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, text(8, "new")), false);

        List<BaseMessage> rows = awaitPosted();

        assertEquals(Arrays.asList("8"), ids(rows));
        assertTrue(delivery.isPush);
        assertFalse(delivery.isShowEnd);
    }

    @Test
    public void dataWithoutTranslatorIsDropped() throws Exception {
        ImMessageData unknown = text(9, "?");
        unknown.messageType = 4242;
        // 4242 has no registered translator, so after settle the delivery must still have no
        // batch.
        queue.add(new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, unknown));
        settle();

        assertNull(delivery.posted);
    }

    @Test
    public void interceptorReturningTrueDropsTheMessage() throws Exception {
        // Returning true from interceptorTranslator drops the message; this interceptor replaces
        // the base one until tearDown restores it.
        BellKit.getInstance().receiveInterceptor(new IInterceptor<BaseMessage, ImMessageData>() {
            @Override
            public boolean interceptorTranslator(BaseMessage message, ImMessageData data) {
                return "spam".equals(data.message);
            }
        });
        queue.addAll(ImMessageDataWrapper.toImMessageDataWrapperList(
                new ImMessageData[]{text(10, "spam"), text(11, "ham")}, ImMessageDataWrapper.Type.NEW), false);

        List<BaseMessage> rows = awaitPosted();

        assertEquals(Arrays.asList("11"), ids(rows));
    }

    @Test
    public void refreshReplacesTheShownMessage() throws Exception {
        // A REFRESH wrapper reaches updateMessage rather than postMessages, so posted stays null.
        queue.add(new ImMessageDataWrapper(ImMessageDataWrapper.Type.REFRESH, text(12, "edited")));
        // Same bounded wait as awaitPosted, but watching for an update instead of a batch.
        for (int i = 0; i < 100 && delivery.updated == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(delivery.updated);
        assertEquals("12", delivery.updated.getMessageId());
        assertEquals("edited", delivery.updated.getMessageBody());
        assertNull(delivery.posted);
    }

    /**
     * Records what the queue hands over; posted and updated are volatile so the waiting loops see
     * writes made from any thread.
     */
    static class RecordingDelivery implements MessageDelivery {
        /**
         * Ids that hasMessageById reports as already displayed.
         */
        final Set<String> shown = new HashSet<>();
        volatile List<BaseMessage> posted;
        volatile BaseMessage updated;
        boolean isShowEnd;
        boolean isPush;

        @Override
        public void setShow(boolean isShowEnd, boolean isPush) {
            this.isShowEnd = isShowEnd;
            this.isPush = isPush;
        }

        @Override
        public boolean hasMessageById(BaseMessage msg) {
            return shown.contains(msg.getMessageId());
        }

        @Override
        public boolean checkSubscriptionNotificationMessage(BaseMessage msg) {
            return false;
        }

        @Override
        public void postMessages(List<BaseMessage> messages) {
            // A copy is kept, so later changes to the list the queue passed do not alter what the
            // test checks.
            posted = new ArrayList<>(messages);
        }

        @Override
        public void postDisplayMessages(List<BaseMessage> messages) {
        }

        @Override
        public void postDisplayPushMessages(List<BaseMessage> messages) {
        }

        @Override
        public WeakReference<Context> getContext() {
            return new WeakReference<Context>(RuntimeEnvironment.getApplication());
        }

        @Override
        public void updateMessageForSubscriptionNotificationMessage(BaseMessage msg) {
        }

        @Override
        public void updateMessage(BaseMessage msg) {
            updated = msg;
        }
    }
}

/*
 * Checks how MessageProcessor fans received messages out to listeners registered per channel, and
 * which service id getSvid returns for each category. Each test builds its own processor, so
 * listeners never carry over between tests.
 */
package com.sankuai.xm.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageProcessorTest {

    /**
     * Appends every delivered batch in arrival order, so a test can compare the exact sequence a
     * listener heard.
     */
    private static class Recorder implements IMClient.ReceiveMessageListener {
        final List<IMMessage> received = new ArrayList<>();

        @Override
        public void onReceived(List<IMMessage> msgs, boolean isOffline) {
            received.addAll(msgs);
        }
    }

    private static IMMessage message(short channel) {
        TextMessage message = new TextMessage();
        message.setChannel(channel);
        return message;
    }

    @Test
    public void listenersHearTheirChannelAndMultiChannelHearsAll() {
        MessageProcessor processor = new MessageProcessor();
        Recorder one = new Recorder();
        Recorder two = new Recorder();
        Recorder all = new Recorder();
        processor.registerReceiveMessageListener((short) 1, one);
        processor.registerReceiveMessageListener((short) 2, two);
        processor.registerReceiveMessageListener(IMClient.MULTI_CHANNEL, all);

        // Channel 3 has no listener of its own, so only the MULTI_CHANNEL listener should hear c.
        IMMessage a = message((short) 1);
        IMMessage b = message((short) 2);
        IMMessage c = message((short) 3);
        processor.notifyReceiveMessage(Arrays.asList(a, b, c), false);

        assertEquals(Arrays.asList(a), one.received);
        assertEquals(Arrays.asList(b), two.received);
        // The MULTI_CHANNEL listener gets all three, in the order they were passed, while each
        // channel listener gets only its own message.
        assertEquals(Arrays.asList(a, b, c), all.received);
    }

    @Test
    public void unregisteredListenerHearsNothing() {
        MessageProcessor processor = new MessageProcessor();
        Recorder one = new Recorder();
        processor.registerReceiveMessageListener((short) 1, one);
        processor.unregisterReceiveMessageListener((short) 1, one);

        // Uses the single-message overload, so unregistering is checked on that path too.
        processor.notifyReceiveMessage(message((short) 1));

        assertTrue(one.received.isEmpty());
    }

    @Test
    public void eachCategoryGoesToItsService() {
        // Categories 1 and 2 share one service id and 4 and 5 share another, while 3 has its own.
        assertEquals(401, MessageProcessor.getSvid(1));
        assertEquals(401, MessageProcessor.getSvid(2));
        assertEquals(410, MessageProcessor.getSvid(3));
        assertEquals(415, MessageProcessor.getSvid(4));
        assertEquals(415, MessageProcessor.getSvid(5));
    }
}

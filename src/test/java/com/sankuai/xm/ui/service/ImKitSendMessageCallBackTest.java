/*
 * Checks that ImKitSendMessageCallBack forwards send events to listeners registered with the
 * MessageTransferManager singleton, recording each forwarded call in mEvents as a line of text.
 * The manager is shared across tests, so tearDown unregisters the listener after every test to
 * keep one test's listener from hearing another test's events. The expected list in the first test
 * shows which callbacks are forwarded: onAttached and onMediaStatusChanged add no entry.
 */
package com.sankuai.xm.ui.service;

import static org.junit.Assert.assertEquals;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImKitSendMessageCallBackTest {

    /**
     * Filled by the listener in call order. It starts empty in each test because JUnit creates a
     * new test object per test.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final SendMessageUIListener mListener = new SendMessageUIListener() {
        @Override
        public void onProgress(MediaMessage message, double current, double total) {
            // The progress values are truncated to int, so 512.0 of 2048.0 is recorded as
            // "progress 512/2048".
            mEvents.add("progress " + (int) current + "/" + (int) total);
        }

        @Override
        public void onSuccess(IMMessage message) {
            mEvents.add("success");
        }

        @Override
        public void onFailure(IMMessage message, int code) {
            mEvents.add("failure " + code);
        }

        @Override
        public void onStatusChanged(IMMessage message, int status) {
            mEvents.add("status " + status);
        }
    };

    @After
    public void tearDown() {
        // Runs even when the test has already unregistered, so the second test unregisters the
        // listener twice.
        MessageTransferManager.getInstance().unRegisterSendMessageListener(mListener);
    }

    @Test
    public void sendEventsReachRegisteredListeners() {
        MessageTransferManager.getInstance().registerSendMessageListener(mListener);
        ImKitSendMessageCallBack callBack = new ImKitSendMessageCallBack();

        callBack.onAttached(new TextMessage());
        callBack.onStatusChanged(new TextMessage(), 3);
        callBack.onProgress(new ImageMessage(), 512, 2048);
        callBack.onMediaStatusChanged(new ImageMessage(), 2);
        callBack.onFailure(new TextMessage(), 10002);
        callBack.onSuccess(new TextMessage());

        List<String> expected = new ArrayList<>();
        expected.add("status 3");
        expected.add("progress 512/2048");
        expected.add("failure 10002");
        expected.add("success");
        // The lists are compared in order, so the callback must forward events in the order they
        // were called.
        assertEquals(expected, mEvents);
    }

    @Test
    public void unregisteredListenerHearsNothing() {
        MessageTransferManager.getInstance().registerSendMessageListener(mListener);
        MessageTransferManager.getInstance().unRegisterSendMessageListener(mListener);

        new ImKitSendMessageCallBack().onSuccess(new TextMessage());

        // After unregistering, the success call must reach no listener, so nothing is recorded.
        assertEquals(0, mEvents.size());
    }
}

/*
 * Opens the chat with 周女士 and waits for the business card message to be drawn as a Picasso view,
 * then checks the card's texts and the chat's own text. The card is drawn asynchronously, so the
 * test settles and searches the view tree up to twenty times. It saves a screenshot before any
 * assertion runs.
 */
package com.dianping.communication.plugins;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dianping.base.app.MerApplication;
import com.dianping.communication.ui.BellChatActivity;
import com.dianping.communication.ui.BellUserChatListActivityTest;
import com.dianping.dpposwed.AppHost;
import com.dianping.picasso.PicassoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * A business card message in a chat shows as a Picasso card: the card script draws the shop's card
 * that the local server hands with the message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoCardTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void cardMessageOpensAsAPicassoCard() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("周女士");
        PicassoView card = null;
        // Twenty rounds cap the wait; a card that never draws leaves card null and fails
        // assertNotNull below.
        for (int i = 0; i < 20 && card == null; i++) {
            AppHost.settle();
            card = find(activity.getWindow().getDecorView());
        }
        // The screenshot comes before the assertions, so it exists even when they fail.
        AppHost.screenshot(activity, "picasso-chat-card");

        assertNotNull(card);
        List<String> texts = AppHost.texts(card);
        // The drawn card must be 徐家汇店's, with its name, its city and its phone number.
        assertTrue(texts.toString(), texts.containsAll(List.of("商户名片", "花嫁婚纱摄影(徐家汇店)", "上海 021-64260002")));
        // The ordinary text message still shows in the window beside the card.
        assertTrue(AppHost.texts(activity).contains("徐家汇店几点关门？"));
    }

    /**
     * Depth-first search of the view tree for the first PicassoView that has children, that is,
     * one the script has already filled. An empty one is passed over, and null comes back when
     * none is found.
     */
    private static PicassoView find(View view) {
        if (view instanceof PicassoView && ((PicassoView) view).getChildCount() > 0) {
            return (PicassoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PicassoView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.sankuai.xm.chatkit.msg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatMsgViewTest {

    @Test
    public void providerViewsBuildWithTheInflaterConstructors() {
        Context context = RuntimeEnvironment.getApplication();
        // the constructors a layout inflater uses, before any provider is set
        new ChatTextMsgView(context);
        new ChatEventMsgView(context, null);
        new ChatEmotionMsgView(context, null, 0);
    }

    @Test
    public void cancelingMessageShowsTheProgressAndConsumesTheLongPress() {
        ChatPictureMsgView view = new ChatPictureMsgView(RuntimeEnvironment.getApplication());
        ChatKitMessage message = new ChatKitMessage();
        message.msgStatus = ChatKitMessage.MsgStatus.MSG_STATUS_CANCELING;
        // the first status this view shows is "canceling"
        view.setMessage(message);
        assertEquals(View.VISIBLE, view.mProgressBar.getVisibility());

        view.setOnMsgLongClickListener(new BaseChatMsgView.OnMsgLongClickListener() {
            @Override
            public void onMsgLongClick(View msgContainer) {
            }
        });
        // a consumed long press keeps the click of the same touch from firing too
        assertTrue(view.rlContent.performLongClick());
    }
}

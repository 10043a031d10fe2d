/*
 * Renders template messages as custom chat bubbles whose links and buttons open WebViewActivity.
 * getContentView reuses or builds a ChatCustomMsgView, wires its three click callbacks, and fills
 * the body by running the TemplateMessage content through MarkupParser and then BBCodeParser. The
 * first link click on a received message marks it as clicked, both locally and through IMClient.
 * onCreate must run before getContentView, because it sets the markupParser that getContentView
 * uses.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatCustomMsgView;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TemplateMessage;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.util.BBCodeParser;
import com.sankuai.xm.ui.util.ChatKitTransfer;

public class CustomMessageFragment extends MessageFragment implements MessageInterface
{
    /**
     * Type code returned by getMessageTypeCode and written into each view's tag.
     */
    public static int TYPE = 13;

    private MarkupParser    markupParser;

    @Override
    public int getMessageTypeCode()
    {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set here and dereferenced in getContentView, so rendering depends on onCreate having
        // run.
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View getContentView(final BaseAdapter adapter, View view, final int pos, final IMMessage msg)
    {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);

        boolean isMy = false;
        if (msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) isMy = true;

        int style = BaseChatMsgView.CHAT_MSG_STYLE_LEFT;
        if (isMy)
        {
            style = BaseChatMsgView.CHAT_MSG_STYLE_RIGHT;
        }

        ChatCustomMsgView chatCustomMsgView;
        // A recycled view is reused only if it was built for the same side; otherwise a new view
        // is made with the needed style.
        if (view instanceof ChatCustomMsgView
                && style == ((ChatCustomMsgView) view).style)
        {
            chatCustomMsgView = (ChatCustomMsgView) view;
        }
        else
        {
            chatCustomMsgView = new ChatCustomMsgView(getActivity(), style);
        }

        chatCustomMsgView.setMessage(chatKitMessage);
        chatCustomMsgView.setOnCustomLinkClickListener(new ChatCustomMsgView.OnCustomLinkClickListener()
        {
            @Override
            public void onLinkClick(View view, String url, String token)
            {
                // 11: 已点击状态
                if (msg.getFromUid() != MessageTransferManager.getInstance().getCurrentUid() && msg.getMsgStatus() != IMConstant.Message.STATE_PLAYED)
                {
                    // Only messages from others that are not yet in STATE_PLAYED are marked. The
                    // local status, the bubble's read state and the stored record are updated
                    // together, so later clicks skip this block.
                    msg.setMsgStatus(IMConstant.Message.STATE_PLAYED);
                    ((ChatCustomMsgView) view).updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_READ);
                    IMClient.getInstance().modifyMessageStatus(msg.getMsgUuid(), 11,
                            SessionCenter.getInstance().getCategory(), null);
                }
                // The link opens in WebViewActivity with the token as title; an empty url only
                // updates the status above.
                if (!TextUtils.isEmpty(url))
                {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", token);
                    intent.putExtra("link_url", url);
                    startActivity(intent);
                }
            }

            @Override
            public void onNewLinkClick(View view, String url)
            {
                // New-link and button clicks have no token, so the url serves as both title and
                // address.
                if (!TextUtils.isEmpty(url))
                {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", url);
                    intent.putExtra("link_url", url);
                    startActivity(intent);
                }
            }

            @Override
            public void onBtnClick(View view, String url)
            {
                if (!TextUtils.isEmpty(url))
                {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", url);
                    intent.putExtra("link_url", url);
                    startActivity(intent);
                }
            }
        });

        // Assumes every message routed here is a TemplateMessage, because the cast throws
        // otherwise. Markup is resolved first, and BBCodeParser then writes the styled text into
        // the content view.
        CharSequence content = ((TemplateMessage) msg).getContent();
        content = markupParser.parse(content);
        BBCodeParser.getInstance().parseContent(content.toString(), chatCustomMsgView.content);

        dealMessageBase(chatCustomMsgView, isMy);

        dealTime(chatCustomMsgView, msg, pos, adapter);

        // The tag carries the message so the click handlers can read it back from the view.
        SessionAdapter.CustomView customView = new SessionAdapter.CustomView();
        customView.chatCustomMsgView = chatCustomMsgView;
        customView.imMessage = msg;
        customView.type = TYPE;
        chatCustomMsgView.setTag(customView);

        dealSenderView(chatCustomMsgView, msg);

        return chatCustomMsgView;
    }

    @Override
    public void onMsgLongClick(View view)
    {
        if (view instanceof ChatCustomMsgView)
        {
            IMMessage imMessage = ((SessionAdapter.ViewHolder) view.getTag()).imMessage;

            msgLongClick(imMessage, TYPE);
        }
    }

    @Override
    public void onMsgClick(View view)
    {
        if (view instanceof ChatCustomMsgView)
        {
            IMMessage imMessage = ((SessionAdapter.ViewHolder) view.getTag()).imMessage;

            boolean res = false;
            // Clicks are routed to the listener registered for the message's channel; with none
            // registered, the click does nothing.
            MessageClickListener listener = ActionManager.getInstance()
                    .getMessageClickListeners(imMessage.getChannel());
            if (null != listener)
            {
                res = listener.onClick(getActivity(), imMessage);
            }
        }
    }
}

/*
 * Shows event messages as link-capable text, whose links go to a channel listener or an in-app web
 * page. newView keeps the context and a MarkupParser in fields that bindView and the click handler
 * reuse, so newView must run before any bind. bindView sets a fresh link listener on each bind,
 * then parses the event text into styled links.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.widget.LinkTextView;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.OnTextLinkClickListener;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.processors.MarkupParser;

/**
 * 描述：事件消息
 */
public class EventMsgProvider extends BaseMsgProvider {
    private static final String LINK_DX_SCHEME = "mtdaxiang://";
    private Context mContext;
    private MarkupParser markupParser;

    private class EventMsgViewHolder {
        LinkTextView mLinkTv;
    }
    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object obj, long currentUid) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_event_content);
        // Event messages always use position 8, whatever the sender.
        messageLayoutConfig.setPosition(8);
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int viewType) {
        // These fields are overwritten by each newView call and shared by every view this provider
        // binds.
        mContext = context;
        markupParser = MarkupParser.getInstance(context);

        // 事件消息 布局
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_event_content, viewGroup, false);

        // 创建viewholer并绑定显示内容
        EventMsgViewHolder eventMsgViewHolder = new EventMsgViewHolder();
        eventMsgViewHolder.mLinkTv =
                (LinkTextView) view.findViewById(R.id.xmui_tv_chat_event_text);
        correctPaddingAndLineSpace(view);
        view.setTag(eventMsgViewHolder);
        return view;
    }

    // OPPO和vivo在API 21、22上纠正事件消息的内边距
    private void correctPaddingAndLineSpace(View view) {
        // Only devices whose manufacturer string contains one of the two names and whose SDK level
        // is 21 or 22 (above KITKAT_WATCH, below M) get the event padding on the left, top and
        // right, with zero bottom padding.
        if (view != null && mContext != null) {
            if (Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("vivo")) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int padding = (int) mContext.getResources().getDimension(R.dimen.xmui_chat_msg_event_text_padding);
                    view.setPadding(padding, padding, padding, 0);
                }
            }
        }
    }

    @Override
    public void bindView(View view, int position, Object obj) {
        EventMsgViewHolder eventMsgViewHolder = (EventMsgViewHolder) view.getTag();
        if (eventMsgViewHolder != null) {
            final Object message = obj;
            eventMsgViewHolder.mLinkTv.setOnLinkClickListener(new LinkTextView.OnLinkClickListener() {
                @Override
                public boolean onLinkClick(String content) {
                    // A registered channel listener decides first, and a link starting with
                    // LINK_DX_SCHEME counts as handled whatever the listener returned. Otherwise,
                    // for example with no listener and an http link, the link opens in
                    // WebViewActivity and false is returned.
                    boolean handle = false;
                    OnTextLinkClickListener linkClickListener = ActionManager.getInstance().getOnTextLinkClickListener(((EventMessage) message).getChannel());
                    if (linkClickListener != null) {
                        handle = linkClickListener.onLinkClick(mContext, content);
                    }
                    if (content != null && content.startsWith(LINK_DX_SCHEME)) {
                        handle = true;
                    }
                    if (handle) {
                        return handle;
                    }

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("link_url", content);
                    mContext.startActivity(intent);
                    return handle;
                }
            });
            // The listener captures obj, so each bind routes clicks for the message currently
            // shown.
            EventMessage eventMessage = (EventMessage) obj;
            setLinkText(eventMsgViewHolder, eventMessage.getText());
        }
    }

    private void setLinkText(EventMsgViewHolder eventMsgViewHolder,CharSequence content) {
        // Underline and link color are read from resources and set on the shared parser on every
        // bind before parsing; without a parser the raw text is shown.
        if(markupParser != null) {
            markupParser.setHasUnderLine(mContext.getResources().getBoolean(R.bool.xmui_chat_msg_link_underline));
            markupParser.setLinkColor(mContext.getResources().getColor(R.color.xmui_chat_in_link_message_color));
            eventMsgViewHolder.mLinkTv.setText(markupParser.parse(content));
        } else {
            eventMsgViewHolder.mLinkTv.setText(content);
        }
    }
}

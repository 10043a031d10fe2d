/*
 * Shows messages of a type this client cannot render as a text bubble with a fixed prompt asking
 * the user to upgrade. getMessageLayoutConfig names the text content layout. newView inflates that
 * layout, stores a view holder in the view's tag and styles the bubble by side. bindView reads the
 * holder back from the tag, sets the prompt and installs the click handlers. mContext is saved by
 * newView and later used by the link handler to start an activity, so newView must run before any
 * link click.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.widget.LinkTextView;
import com.sankuai.xm.chatkit.widget.QuoteLinkTextView;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.OnTextLinkClickListener;
import com.sankuai.xm.ui.activity.WebViewActivity;

/**
 * 为了兼容所有消息类型，针对未知消息类型做的提示
 */
public class UnknownMsgProvider extends BaseMsgProvider{

    /**
     * Holds the context from the latest newView call; link clicks in every bound view use it.
     */
    private Context mContext;

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object o, long sessionId) {
        MessageLayoutConfig config = new MessageLayoutConfig();
        config.setContentResId(R.layout.xmui_chatmsg_text_content);
        config.setPosition(8);
        return config;
    }

    @Override
    public View newView(Context context, ViewGroup root, int position) {
        mContext = context;
        // Passes attachToRoot false, so the list, not this method, adds the view to root.
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_text_content, root, false);
        TextMsgViewHolder viewHolder = new TextMsgViewHolder();
        viewHolder.mLinkTv = (QuoteLinkTextView) view.findViewById(R.id.xmui_tv_chat_txt_msg);
        // bindView finds the text view only through this tag, so views not built here are skipped
        // there.
        view.setTag(viewHolder);
        int contentPL = context.getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        int contentPT = context.getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_text_padding_top);

        // Position 0 gets the left bubble background and any other value gets the right one;
        // padding and text color are the same on both sides.
        switch (position) {
            case 0:
                view.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_left);
                viewHolder.mLinkTv.setPadding(contentPL, contentPT, contentPL, contentPT);
                viewHolder.mLinkTv.setTextColor(context.getResources().getColor(R.color.xmui_text_color_black));
                break;
            default:
                view.setBackgroundResource(R.drawable.xmui_selector_chat_text_msg_bg_right);
                viewHolder.mLinkTv.setPadding(contentPL, contentPT, contentPL, contentPT);
                viewHolder.mLinkTv.setTextColor(context.getResources().getColor(R.color.xmui_text_color_black));
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, int position, final Object m) {
        TextMsgViewHolder viewHolder = (TextMsgViewHolder) view.getTag();
        // A null tag means the view was not built by newView, and nothing is bound.
        if (viewHolder != null) {

            // The message content is never read; every unknown message shows this same text.
            String msgContent = "低版本不支持，请升级高版本查看";
            setLinkText(viewHolder, msgContent);

            viewHolder.mLinkTv.setOnLinkClickListener(new LinkTextView.OnLinkClickListener() {
                @Override
                public boolean onLinkClick(String content) {

                    // 先传递监听，实现给一些高定制
                    boolean isHandled = false;
                    // m must be an UNKnownMessage, since it is cast here; the listener is looked
                    // up by the message's channel, so each channel can handle links its own way.
                    OnTextLinkClickListener listener = ActionManager.getInstance().getOnTextLinkClickListener(((UNKnownMessage) m).getChannel());
                    if (listener != null) {
                        isHandled = listener.onLinkClick(mContext, content);
                    }

                    // 做默认处理
                    if (!isHandled) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("link_url", content);
                        mContext.startActivity(intent);
                    }

                    // Returns true on both paths, so the text view treats every link click as
                    // consumed.
                    return true;
                }
            });
            viewHolder.mLinkTv.setOnLongLinkClickListener(new LinkTextView.OnLinkLongClickListener() {
                @Override
                public boolean onLinkLongClick(Object m) {
                    // Returns false, leaving link long presses unhandled here.
                    return false;
                }
            });

            viewHolder.mLinkTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes a long press on the text view, so no menu or further
                    // handling follows.
                    return true;
                }
            });
        }
    }

    @Override
    public void onMsgClick(View view, Object message) {

    }

    @Override
    public void onMsgLongClick(View view, Object message) {

    }

    class TextMsgViewHolder {
        QuoteLinkTextView mLinkTv;
    }

    private void setLinkText(TextMsgViewHolder viewHolder, CharSequence msgContent) {
        viewHolder.mLinkTv.setText(msgContent);
    }

}

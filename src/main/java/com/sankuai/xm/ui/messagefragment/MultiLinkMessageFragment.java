/*
 * Draws multi-link card messages. getContentView converts the IM message to a chat-kit message,
 * binds it to a reused or new ChatMultiLinkMsgView, and installs the click handlers. A tapped link
 * opens WebViewActivity with its title and URL. A long-pressed card item is wrapped as a single
 * link message that carries the original message's ids and is passed to the base long-press menu
 * under type 7.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitRichCardItem;
import com.sankuai.xm.chatkit.msg.view.ChatMultiLinkMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.util.ChatKitTransfer;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

public class MultiLinkMessageFragment extends MessageFragment implements MessageInterface {
    /**
     * Hides MessageFragment.TYPE. The value 7 selects the long-press menu configuration and is
     * stored in the row holder; it differs from this fragment's position 5 in the factory list.
     */
    public static int TYPE = 7;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        // The second argument is null. The conversion runs on every bind, even when the view is
        // reused.
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(message,null);
        ChatMultiLinkMsgView chatMultiLinkMsgView;
        // Reuses convertView only when it is already this view class; any other recycled row is
        // dropped and a new view is built.
        if(convertView instanceof ChatMultiLinkMsgView){
            chatMultiLinkMsgView = (ChatMultiLinkMsgView)convertView;
        }else{
            chatMultiLinkMsgView = new ChatMultiLinkMsgView(getActivity());
        }
        chatMultiLinkMsgView.setMessage(chatKitMessage);
        // Both listeners are replaced on every bind, so a recycled view never keeps a handler left
        // over from its earlier message.
        chatMultiLinkMsgView.setOnMultiLinkClickListener(new ChatMultiLinkMsgView.OnMultiLinkClickListener() {
            @Override
            public void onLinkClick(View view, String link, String title) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("link_url", link);
                startActivity(intent);
            }
        });
        chatMultiLinkMsgView.setOnMultiLinkLongClickListener(new ChatMultiLinkMsgView.OnMultiLinkLongClickListener() {
            @Override
            public void onLinkLongClick(View parentView, View view) {
                // Expects parentView's tag to be a SessionAdapter.ViewHolder and view's tag to be
                // the card item. The new link message takes the original message's uuid and id, so
                // menu actions refer to the stored message rather than a fresh one.
                IMMessage message = ((SessionAdapter.ViewHolder) parentView.getTag()).imMessage;
                ChatKitRichCardItem chatKitRichCardItem = (ChatKitRichCardItem) view.getTag();
                IMMessage singleLinkMessage = IMKitMessageUtils.createLinkMessage(chatKitRichCardItem.getLink(),
                        chatKitRichCardItem.getTitle(), chatKitRichCardItem.getImage(), chatKitRichCardItem.getContent());
                singleLinkMessage.setMsgUuid(message.getMsgUuid());
                singleLinkMessage.setMsgId(message.getMsgId());
                msgLongClick(singleLinkMessage, TYPE);
            }
    });
		dealTime(chatMultiLinkMsgView, message, position, adapter);
        chatMultiLinkMsgView.setStampVisibility(View.VISIBLE);
        // A new holder is created on every bind. Setting it as the tag last lets later clicks read
        // back the message this row now shows.
        SessionAdapter.MultiLinkView multiLinkView = new SessionAdapter.MultiLinkView();
        multiLinkView.chatMultiLinkMsgView = chatMultiLinkMsgView;
        multiLinkView.imMessage = message;
        multiLinkView.type = TYPE;
        chatMultiLinkMsgView.setTag(multiLinkView);
        return chatMultiLinkMsgView;
    }
}

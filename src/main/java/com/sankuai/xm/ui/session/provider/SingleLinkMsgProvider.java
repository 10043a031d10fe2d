/*
 * Renders a single-link message as a card with a title, optional detail text and a picture, and
 * opens the link in WebViewActivity when tapped. newView keeps the three child views in a holder
 * set as the view tag. bindView checks the message type and hands off to dealView, which reads the
 * holder back from the tag. The image string goes straight to the loader on every bind, with no
 * local-file check.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.WebViewActivity;

/**
 * Des:单个链接消息类
 */

public class SingleLinkMsgProvider extends BaseMsgProvider {

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object message, long context) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_single_link_pub);
        IMMessage msg = (IMMessage) message;
        // When the sender uid equals the passed id the position is 4; otherwise it is 0.
        if (msg.getFromUid() == context) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int style) {
        View v = LayoutInflater.from(context).inflate(com.sankuai.xm.chatkit.R.layout.xmui_chatmsg_single_link_pub, viewGroup, false);
        SingleLinkMsgViewHolder rootView = new SingleLinkMsgViewHolder();
        rootView.mLinkPic = (RoundImageView) v.findViewById(com.sankuai.xm.chatkit.R.id.xmui_img_chat_single_link_pic);
        rootView.mLinkTitle = (TextView) v.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_single_link_title);
        rootView.mLinkDetail = (TextView) v.findViewById(com.sankuai.xm.chatkit.R.id.xmui_img_chat_single_link_detail);
        v.setTag(rootView);
        return v;
    }

    @Override
    public void bindView(View v, int position, Object message) {
        // A null view, or a message that is not a LinkMessage, returns early and leaves the view
        // untouched instead of throwing on the cast.
        if (v == null || message == null || !(message instanceof LinkMessage)) {
            return;
        }
        final LinkMessage linkMessage = (LinkMessage) message;
        dealView(v, linkMessage);
    }

    class SingleLinkMsgViewHolder {
        RoundImageView mLinkPic; //链接图标
        TextView mLinkTitle; //链接标题
        TextView mLinkDetail; //链接内容
    }

    @Override
    public void onMsgClick(View v, Object message) {
        // The base click handling runs first, before the type check, so it runs for every message
        // even when no page is opened.
        super.onMsgClick(v, message);
        if (message == null || !(message instanceof LinkMessage)) {
            return;
        }
        LinkMessage msg = (LinkMessage) message;
        String url = msg.getLink();
        // Only a non-null link opens the page, and the message title goes along as the page title.
        if (url != null) {
            Intent intent = new Intent(v.getContext(), WebViewActivity.class);
            intent.putExtra("title", msg.getTitle());
            intent.putExtra("link_url", url);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * 显示内容，包括：链接图标，标题、内容
     */
    private void dealView(View v, LinkMessage linkMessage) {
        SingleLinkMsgViewHolder rootView = (SingleLinkMsgViewHolder) v.getTag();

        // A view without a holder tag is skipped silently.
        if (rootView != null) {
            rootView.mLinkTitle.setText(linkMessage.getTitle());
            String detail = linkMessage.getContent();
            // Null or empty detail text hides that row with GONE. Otherwise the row is filled and
            // made visible again, which a reused view needs.
            if (!TextUtils.isEmpty(detail)) {
                rootView.mLinkDetail.setText(detail);
                rootView.mLinkDetail.setVisibility(View.VISIBLE);
            } else {
                rootView.mLinkDetail.setVisibility(View.GONE);
            }
            // The image is loaded on each bind, with the link placeholder shown first and the
            // large default link icon given as the error drawable.
            PicLoadUtils.loadPicWithPlaceHolderAndError(v.getContext(), linkMessage.getImage(), com.sankuai.xm.chatkit.R.drawable.xmui_chat_ic_link_default_picture, com.sankuai.xm.chatkit.R.drawable.xmui_ic_link_default_big, rootView.mLinkPic);
        }
    }
}

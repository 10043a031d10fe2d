/*
 * Renders link messages as a card with a picture, a title and an optional summary, and opens the
 * link in WebViewActivity on tap. getMessageLayoutConfig picks the layout and a sender-based
 * position, and newView inflates the card and stores a holder in the tag. bindView fills the
 * holder and loads the picture through one of two loaders, chosen by the image address. onMsgClick
 * runs the base channel click handling first, then starts the web page.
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
import com.sankuai.xm.chatkit.util.IconDownloadUtils;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.WebViewActivity;

/**
 * 描述：链接消息
 * <p>
 */
public class LinkMsgProvider extends BaseMsgProvider {

    class SingleLinkMsgViewHolder {
        RoundImageView mLinkPic = null;
        TextView mLinkTitle = null;

        TextView mLinkDetail = null;
    }
    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object obj, long currentUid) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_single_link_content);
        IMMessage imMessage = (IMMessage) obj;

        // A message from currentUid gets position 4, and any other sender gets position 0.
        if (imMessage.getFromUid() == currentUid) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int viewType) {
        // 单个链接布局
        View view = LayoutInflater.from(context)
                .inflate(com.sankuai.xm.chatkit.R.layout.xmui_chatmsg_single_link_content, viewGroup, false);

        // 创建viewholder并绑定显示内容
        SingleLinkMsgViewHolder singleLinkMsgViewHolder = new SingleLinkMsgViewHolder();
        singleLinkMsgViewHolder.mLinkPic =
                (RoundImageView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_img_chat_single_link_pic);
        singleLinkMsgViewHolder.mLinkTitle =
                (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_single_link_title);
        singleLinkMsgViewHolder.mLinkDetail =
                (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_img_chat_single_link_detail);
        view.setTag(singleLinkMsgViewHolder);
        // viewType 0 uses the left card background, and every other value uses the right one.
        switch (viewType) {
            case 0:
                view.setBackgroundResource(com.sankuai.xm.chatkit.R.drawable.xmui_selector_chat_single_link_msg_bg_left);
                break;
            default:
                view.setBackgroundResource(com.sankuai.xm.chatkit.R.drawable.xmui_selector_chat_single_link_msg_bg_right);
                break;

        }
        return view;
    }

    @Override
    public void bindView(View view, int position, Object obj) {
        SingleLinkMsgViewHolder singleLinkMsgViewHolder = (SingleLinkMsgViewHolder) view.getTag();
        // obj is cast before the holder check, so it must be a LinkMessage.
        LinkMessage linkMessage = (LinkMessage) obj;
        if (singleLinkMsgViewHolder != null) {
            singleLinkMsgViewHolder.mLinkTitle.setText(linkMessage.getTitle());
            // An empty summary makes the detail view INVISIBLE, so it still takes up its space in
            // the card instead of collapsing.
            if (!TextUtils.isEmpty(linkMessage.getContent())) {
                singleLinkMsgViewHolder.mLinkDetail.setText(linkMessage.getContent());
                singleLinkMsgViewHolder.mLinkDetail.setVisibility(View.VISIBLE);
            } else {
                singleLinkMsgViewHolder.mLinkDetail.setVisibility(View.INVISIBLE);
            }
            if (linkMessage.getImage().endsWith("favicon.ico")) {
                String currentIconUrl = linkMessage.getImage();
                if (!currentIconUrl.startsWith("http://") && !currentIconUrl.startsWith("https://")) {
                    IconDownloadUtils.showIcoImageView(view.getContext(),
                            singleLinkMsgViewHolder.mLinkPic, "http://" + currentIconUrl);
                } else {
                    IconDownloadUtils.showIcoImageView(view.getContext(),
                            singleLinkMsgViewHolder.mLinkPic, currentIconUrl);
                }
            } else {
                // Width and height come from the same-named dimension in the ui and chatkit
                // resources, truncated to whole pixels.
                PicLoadUtils.loadPicWithPlaceHolderAndErrorWithOveride(view.getContext(), linkMessage.getImage(),
                        com.sankuai.xm.chatkit.R.drawable.xmui_chat_ic_link_default_picture,
                        com.sankuai.xm.chatkit.R.drawable.xmui_chat_ic_link_default_picture, singleLinkMsgViewHolder.mLinkPic,
                        (int) (view.getContext().getResources().getDimension(R.dimen.xmui_chat_msg_single_link_pic_size)),
                        (int) (view.getContext().getResources().getDimension(com.sankuai.xm.chatkit.R.dimen.xmui_chat_msg_single_link_pic_size)));
            }
        }
    }

    @Override
    public void onMsgClick(View view, Object message) {
        // Channel click handling always runs first; the web page opens only for a non-null
        // LinkMessage on a non-null view with a non-null link.
        super.onMsgClick(view, message);
        if (message == null || !(message instanceof LinkMessage) || view == null) {
            return;
        }
        LinkMessage linkMessage = (LinkMessage) message;
        String urlLink = linkMessage.getLink();
        if (urlLink != null) {
            // The title and the link are passed to WebViewActivity as the title and link_url
            // extras.
            Intent intent = new Intent(view.getContext(), WebViewActivity.class);
            intent.putExtra("title", linkMessage.getTitle());
            intent.putExtra("link_url", urlLink);
            view.getContext().startActivity(intent);
        }
    }
}

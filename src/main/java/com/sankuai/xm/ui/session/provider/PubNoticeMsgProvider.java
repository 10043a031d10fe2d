/*
 * Renders a public notice message as a card with a title, optional body text and an optional
 * picture, and opens its link in WebViewActivity when tapped. getMessageLayoutConfig chooses the
 * layout and a position by sender. newView keeps four child views in a holder set as the view tag,
 * and bindView reads that holder back and fills it through dealView. onMsgClick works from the
 * message alone and passes its title and link as intent extras.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.WebViewActivity;

import java.io.File;

/**
 * 公共公告消息
 */
public class PubNoticeMsgProvider extends BaseMsgProvider {

    private int mStyle;

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object message, long context) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_pub_notice);
        IMMessage msg = (IMMessage)message;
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
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_pub_notice, viewGroup, false);
        PubNoticeMsgViewHolder mHolder = new PubNoticeMsgViewHolder();
        mHolder.pic = (RoundImageView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_img_chat_pub_notice_pic);
        mHolder.title = (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_pub_notice_title);
        mHolder.content = (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_img_chat_pub_notice_detail);
        mHolder.rlContent = (RelativeLayout) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_rl_chat_msg_pub_notice_content);
        view.setTag(mHolder);
        // This field is shared by every view this provider creates, so it holds the style of the
        // view created last.
        mStyle = style;
        return view;
    }

    @Override
    public void bindView(View v, int position, Object message) {
        PubNoticeMsgViewHolder mHolder = (PubNoticeMsgViewHolder) v.getTag();
        // The cast assumes a NoticeMessage; any other message type throws here.
        NoticeMessage msg = (NoticeMessage)message;
        dealView(v, mHolder, msg);
    }

    @Override
    public void onMsgClick(View v, Object message) {
        NoticeMessage msg = (NoticeMessage)message;
        String url = msg.getLink();
        // Only a null link stops the click. Any non-null string is passed to the page as link_url.
        if (url == null) {
            return;
        }
        Intent intent = new Intent(v.getContext(), WebViewActivity.class);
        intent.putExtra("title", msg.getTitle());
        intent.putExtra("link_url", url);
        v.getContext().startActivity(intent);
    }

    class PubNoticeMsgViewHolder {
        RoundImageView pic = null;
        TextView title = null;
        TextView content = null;
        RelativeLayout rlContent = null;
    }

    private void dealView(View v, PubNoticeMsgViewHolder mHolder, NoticeMessage message) {
        if (mHolder == null) {
            return;
        }
        mHolder.title.setText(message.getTitle());
        // The three-line cap is set again on each bind, so a reused view gets the same limit every
        // time.
        mHolder.content.setMaxLines(3);
        // Null or empty content hides the body view with GONE, so the card drops that row instead
        // of leaving a blank line.
        if (!TextUtils.isEmpty(message.getContent())) {
            mHolder.content.setText(message.getContent());
            mHolder.content.setVisibility(View.VISIBLE);
        } else {
            mHolder.content.setVisibility(View.GONE);
        }
        // The image is treated as a local file path. It is loaded only when that file exists;
        // otherwise the picture view is cleared.
        File fileImg = message.getImage() == null ? null : new File(message.getImage());
        if (fileImg != null && fileImg.exists()) {
            // The path that passed the existence check goes to the loader together with a
            // placeholder drawable and an error drawable.
            PicLoadUtils.loadPicWithPlaceHolderAndError(v.getContext(), message.getImage(), com.sankuai.xm.chatkit.R.drawable.xmui_chat_ic_link_default_picture, com.sankuai.xm.chatkit.R.drawable.xmui_img_no_exist, mHolder.pic);
        } else {
            // Clearing the drawable matters for reused views: without it, the picture from an
            // earlier message would stay visible.
            mHolder.pic.setImageDrawable(null);
        }
    }
}

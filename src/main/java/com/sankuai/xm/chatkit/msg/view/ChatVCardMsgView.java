/*
 * Shows a business-card chat message from its own inflated layout rather than through a message
 * provider. initView inflates the base layout, picks a left or right bubble background from style,
 * rounds the portrait and looks up the nickname, detail and type views. setMessage stores a
 * message and refreshes time, vCard, status and card info; setVCardInfo then replaces the nick,
 * avatar and detail and redraws them, but only once a message with a ChatKitVCardInfo body is set.
 * Taps and long presses go to the listeners held by the base class, which receive this view.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVCardInfo;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;

public class ChatVCardMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing>{
    /**
     * Child views found in rlContent by initView; they are replaced whenever setStyle rebuilds the
     * layout.
     */
    public RoundImageView mImgVCardPortrait = null;
    public TextView mTvVCardNick = null;
    public TextView mTvVCardDetail = null;
    public TextView mTvVCarType = null;
    /**
     * 名片名称
     */
    private String vCardNick = "";
    /**
     * 名片头像
     */
    private String vCardAvatar = "";

    /**
     * 名片详情
     */
    private String vCardDetail = "";

    /**
     * style is set before initView so the matching bubble background is chosen.
     */
    public ChatVCardMsgView(Context context, int directionStyle) {
        super(context);
        style = directionStyle;
        initView();
    }

    public ChatVCardMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public ChatVCardMsgView(Context context) {
        this(context, null);
    }

    public ChatVCardMsgView(Context context,
                            AttributeSet attrs) {
        this(context,
                attrs,
                0);
    }

    private void dealView(){
        dealTime();
        dealVCard();
        dealMessageStatues();
        dealVCardInfo();
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_vcard_content;
    }

    private void initView() {
        super.initBaseView();//将布局加载到LinearLayout中

        // Only style 0 selects the left background; every other value, including ones setStyle
        // would reject, gets the right one.
        switch (style) {
            case 0:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_vcard_msg_bg_left);
                break;
            default:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_vcard_msg_bg_right);
                break;
        }

        //填充其他布局
        mImgVCardPortrait = (RoundImageView) rlContent.findViewById(R.id.xmui_img_chat_vcard_content_portrait);
        // A round portrait uses a 45dp corner radius converted to pixels for this screen;
        // otherwise the configured mRectRadius is applied.
        if(mRoundPortrait){
            mImgVCardPortrait.setRectAdius(UiUtils.dp2px(mContext, 45.0F));
        }else{
            mImgVCardPortrait.setRectAdius(mRectRadius);
        }
        mTvVCardNick = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_vcard_content_nick);
        mTvVCardDetail = (TextView) rlContent.findViewById(R.id.xmui_chat_msg_vcard_detail);
        mTvVCarType = (TextView) rlContent.findViewById(R.id.xmui_other_msg_kind);

        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMsgClickListener != null){
                    onMsgClickListener.onMsgClick(ChatVCardMsgView.this);
                }
            }
        });

        rlContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onMsgLongClickListener != null){
                    onMsgLongClickListener.onMsgLongClick(ChatVCardMsgView.this);
                    return true;
                }
                // Without a long-click listener the long press is left unconsumed, so the click
                // listener may also run on release.
                return false;
            }
        });
    }

    public void setStyle(int style) {
        if(style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {//只处理左右气泡的风格
            this.style = style;

            // The whole layout is dropped and rebuilt so the new background and fresh child views
            // apply; card text is not drawn again until dealVCardInfo runs from setMessage or
            // setVCardInfo.
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setMessage(ChatKitMessage msg) {
        // A null message is ignored, keeping the previous message and display.
        if (msg != null) {
            this.message = msg;
            dealView();
        }
    }

    @Override
    public void setRectRadius(float rectRadius) {
        super.setRectRadius(rectRadius);
        // The null check covers calls made before initView has found the portrait.
        if(mImgVCardPortrait != null){
            mImgVCardPortrait.setRectAdius(mRectRadius);
        }
    }

    /**
     * 设置名片信息
     *
     * @param nick      昵称
     * @param avatarUrl 头像url
     * @param detail    名片详细描述
     */
    public void setVCardInfo(String nick, String avatarUrl, String detail) {
        // Card info is accepted only when a message is already set and its body is a
        // ChatKitVCardInfo; otherwise the values are dropped, not kept for later.
        if (message != null && message.body instanceof ChatKitVCardInfo) {
            vCardNick = nick;
            vCardAvatar = avatarUrl;
            vCardDetail = detail;

            dealVCardInfo();
        }
    }

    private void dealVCardInfo(){
        // The default left avatar serves as both placeholder and error image, whatever side the
        // bubble is on.
        PicLoadUtils.loadPicWithPlaceHolderAndError(mContext, vCardAvatar,
                Config.get().getAvatarConfig().getDefaultAvatarResourceLeft(),
                Config.get().getAvatarConfig().getDefaultAvatarResourceLeft(),
                mImgVCardPortrait);

        // Empty or null values clear the text, so a nick or detail from an earlier message is not
        // left showing.
        if (!TextUtils.isEmpty(vCardNick)) {
            mTvVCardNick.setText(vCardNick);
        } else {
            mTvVCardNick.setText("");
        }
        if (!TextUtils.isEmpty(vCardDetail)) {
            mTvVCardDetail.setText(vCardDetail);
        } else {
            mTvVCardDetail.setText("");
        }
    }

}

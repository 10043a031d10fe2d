package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCustomInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.processor.text.BBCodeProcessor;
import com.sankuai.xm.chatkit.msg.processor.text.MarkupParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义模板消息UI
 */
public class ChatCustomMsgView extends BaseChatMsgView<ChatCustomMsgView.Customizing> {

    /**
     * 显示标题
     */
    public TextView msgTitle = null;

    /**
     * 显示内容标题
     */
    public TextView contentTitle = null;

    /**
     * 显示内容
     */
    public TextView content = null;

    /**
     * 显示链接
     */
    public TextView link = null;

    /**
     * 显示链接
     */
    public RelativeLayout rlLink = null;

    /**
     * 显示已读未读的红点
     */
    public ImageView mImgUnreadPoint = null;

    public TextView newLink;

    public LinearLayout llButton;

    /**
     * onLinkClick serves the classic link row and onNewLinkClick the extension link. onBtnClick
     * serves the extension buttons and passes the button's action.
     */
    public interface OnCustomLinkClickListener {
        void onLinkClick(View v, String url, String linkName);

        void onNewLinkClick(View v, String url);

        void onBtnClick(View v, String href);
    }

    /**
     * 底部的链接的监听
     */
    OnCustomLinkClickListener onCustomLinkClickListener;

    /**
     * Shared processor instance used for the content text.
     */
    private BBCodeProcessor mBBCodeProcessor = BBCodeProcessor.getInstance();


    public ChatCustomMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatCustomMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatCustomMsgView(Context context) {
        this(context, null);
    }

    public ChatCustomMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        dealCustom();
    }

    /**
     * Stores the new status on the message and refreshes only the status views, not the content.
     */
    @Override
    public void updateStatus(int status) {
        if (message != null) {
            message.msgStatus = status;
            dealMessageStatues();
        }
    }

    @Override
    protected void dealMessageStatues() {
        super.dealMessageStatues();
        // Customizing can turn the unread dot off for all styles. Otherwise only style 0 shows it,
        // for every status except 3.
        if (getCustomizingConfig() != null && !getCustomizingConfig().isShowUnread()) {
            mImgUnreadPoint.setVisibility(GONE);
            return;
        }
        if (style == CHAT_MSG_STYLE_LEFT) {
            if (message.msgStatus != ChatKitMessage.MsgStatus.MSG_STATUS_READ) {
                mImgUnreadPoint.setVisibility(VISIBLE);
            } else {
                mImgUnreadPoint.setVisibility(GONE);
            }
        } else {
            mImgUnreadPoint.setVisibility(GONE);
        }
    }

    private void dealCustom() {
        // The body must be a ChatKitCustomInfo; it is cast without a check.
        final ChatKitCustomInfo uiCustomInfo = (ChatKitCustomInfo) message.body;
        msgTitle.setText(uiCustomInfo.templateName);

        if (TextUtils.isEmpty(uiCustomInfo.contentTitle)) {
            contentTitle.setVisibility(GONE);
        } else {
            contentTitle.setText(uiCustomInfo.contentTitle);
            contentTitle.setVisibility(VISIBLE);
        }

        /**
         * 关于富文本的设置内容
         */
        CharSequence process = mBBCodeProcessor.process(uiCustomInfo.content);
        MarkupParser markupParser = null;
        if (null != getCustomizingConfig()) {
            markupParser = getCustomizingConfig().getMarkupParser();
        }
        if (!TextUtils.isEmpty(process)) {
            content.setVisibility(VISIBLE);
            if (markupParser != null) {
                markupParser.setLinkColor(getResources().getColor(R.color.xmui_in_link_message_color));
                content.setText(markupParser.parse(process));
            } else {
                content.setText(process);
            }
        } else {
            content.setVisibility(GONE);
        }
        link.setText(uiCustomInfo.linkName);
        // The new link and buttons replace the classic link row only when the extension JSON has a
        // "custom" key and the body carries an extentionEntity. Without an extension, or without
        // both, the classic row is shown. On invalid JSON none of the three views changes
        // visibility.
        String extension = message.extension;
        Boolean isExtension = false;
        if (!TextUtils.isEmpty(extension)) {
            try {
                JSONObject extObject = new JSONObject(extension);
                isExtension = extObject.has("custom");
                if (isExtension && uiCustomInfo.extentionEntity != null) {
                    rlLink.setVisibility(GONE);
                    final ChatKitCustomInfo.Extention customExtention = uiCustomInfo.extentionEntity;
                    if (customExtention.custom != null && customExtention.custom.clink != null) {
                        newLink.setText(customExtention.custom.clink.name + ">");
                        newLink.setVisibility(VISIBLE);
                        // The listener captures the link from this bind, while the guard checks
                        // the message present at click time.
                        newLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onCustomLinkClickListener != null && message != null && message.body instanceof ChatKitCustomInfo) {
                                    onCustomLinkClickListener.onNewLinkClick(ChatCustomMsgView.this, customExtention.custom.clink.link);
                                }
                            }
                        });
                    } else {
                        newLink.setVisibility(GONE);
                    }

                    List<ChatKitCustomInfo.Extention.CustomEntity.ButtonsEntity> custom_btn =
                            customExtention.custom != null ? customExtention.custom.buttons : null;
                    // With no buttons, the button row keeps its previous visibility and children.
                    if (custom_btn != null && custom_btn.size() > 0) {
                        llButton.setVisibility(VISIBLE);
                        // Clears buttons from an earlier bind so they do not pile up.
                        llButton.removeAllViews();
                        // One params object is shared, and weight 1 on each button gives them
                        // equal shares of the row.
                        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        btnParams.weight = 1;
                        btnParams.gravity = Gravity.CENTER;
                        for (int i = 0; i < custom_btn.size(); i++) {
                            final ChatKitCustomInfo.Extention.CustomEntity.ButtonsEntity buttonsEntity = custom_btn.get(i);
                            TextView btn = new TextView(getContext());
                            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            btn.setTextColor(getResources().getColor(R.color.xmui_chat_msg_custom_content_link_color));
                            btn.setLayoutParams(btnParams);
                            btn.setText(buttonsEntity.button);
                            btn.setGravity(Gravity.CENTER);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onCustomLinkClickListener != null && message != null && message.body instanceof ChatKitCustomInfo) {
                                        onCustomLinkClickListener.onBtnClick(ChatCustomMsgView.this, buttonsEntity.action);
                                    }
                                }
                            });
                            llButton.addView(btn);
                            // 设置按钮之间的分割线
                            if (i != custom_btn.size() - 1) {
                                TextView tv = new TextView(getContext());
                                tv.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                                tv.setBackground(getResources().getDrawable(R.color.xmui_separator_color_default));
                                tv.setText("|");
                                llButton.addView(tv);
                            }
                        }
                    }
                } else {
                    newLink.setVisibility(GONE);
                    llButton.setVisibility(GONE);
                    rlLink.setVisibility(VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            newLink.setVisibility(GONE);
            llButton.setVisibility(GONE);
            rlLink.setVisibility(VISIBLE);
        }
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_custom_content;
    }

    private void initView() {
        super.initBaseView();
        switch (style) {
            case 0:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_custom_msg_bg_left);
                break;
            default:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_custom_msg_bg_right);
                break;
        }
        setContentPaddings(false);

        msgTitle = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_custom_title);
        contentTitle = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_custom_content_title);
        content = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_custom_content);
        link = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_custom_link);
        mImgUnreadPoint = (ImageView) rlContent.findViewById(R.id.xmui_iv_chat_custom_unread);
        rlLink = (RelativeLayout) rlContent.findViewById(R.id.xmui_rl_chat_custom_link);

        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatCustomMsgView.this);
                }
            }
        });

        rlContent.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatCustomMsgView.this);
                    return true;
                }
                return false;
            }
        });

        // Reads link and name from the message at click time, so this listener stays valid across
        // rebinding.
        rlLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCustomLinkClickListener != null && message != null && message.body instanceof ChatKitCustomInfo) {
                    ChatKitCustomInfo customInfo = (ChatKitCustomInfo) message.body;
                    onCustomLinkClickListener.onLinkClick(ChatCustomMsgView.this, customInfo.link, customInfo.linkName);
                }
            }
        });

        // These two views are only used in dealCustom, so they can be looked up after the
        // listeners.
        newLink = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_custom_clicklink);
        llButton = (LinearLayout) rlContent.findViewById(R.id.xmui_ll_chat_custom_button);
    }

    /**
     * Only styles 0 and 4 are accepted. The views are rebuilt, but the message must be set again
     * to refill them.
     */
    public void setStyle(int style) {
        if (style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setOnCustomLinkClickListener(OnCustomLinkClickListener onCustomLinkClickListener) {
        this.onCustomLinkClickListener = onCustomLinkClickListener;
    }

    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            dealView();
        }
    }

    /**
     * Options for this view. showUnread defaults to true, and a null markupParser means the
     * processed content is shown as is. Setters return this for chaining.
     */
    public static class Customizing extends BaseChatMsgView.Customizing {
        private MarkupParser markupParser;

        private boolean showUnread = true;

        public MarkupParser getMarkupParser() {
            return markupParser;
        }

        public Customizing setMarkupParser(MarkupParser markupParser) {
            this.markupParser = markupParser;
            return this;
        }

        public boolean isShowUnread() {
            return showUnread;
        }

        public Customizing setShowUnread(boolean showUnread) {
            this.showUnread = showUnread;
            return this;
        }
    }
}

/*
 * Displays a file message bubble from the fixed xmui_chatmsg_file_content layout, with the file's
 * name, formatted size and a type icon view. The style given to the constructor picks the left or
 * right background, and setStyle rebuilds the row for a new side. setMessage stores the message
 * and runs dealView. dealView refreshes the base row's time, card and status parts and fills in
 * the name and size only when the body is a ChatKitFileInfo. Clicks and long clicks are reported
 * through the base class listeners with this view itself, not the raw message.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitFileInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.util.UiUtils;

public class ChatFileMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing> {
    /**
     * Public so that callers can reach the name, icon and size views directly.
     */
    public TextView tvName = null;
    public ImageView ivType = null;
    public TextView tvSize = null;

    public ChatFileMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatFileMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatFileMsgView(Context context) {
        this(context, null);
    }


    public ChatFileMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_file_content;
    }

    private void dealView() {
        super.dealTime();
        super.dealVCard();
        super.dealMessageStatues();
        if(null != message && message.body instanceof ChatKitFileInfo) {
            ChatKitFileInfo chatKitFileInfo = (ChatKitFileInfo) message.body;
            // The full name is kept as a tag because the text shown may be shortened below.
            tvName.setTag(chatKitFileInfo.name);

            String size = UiUtils.formatFileSize(chatKitFileInfo.size);
            tvSize.setText(size);
            //长文件名保留末尾7个字符，前部按宽度省略
            if(chatKitFileInfo.name != null && chatKitFileInfo.name.length() > 15){
                // For a 20-character name, ex holds the last 7 characters (indexes 13 to 19) and
                // name the first 13. Only the first part is ellipsized, so the tail always stays
                // visible.
                String ex = chatKitFileInfo.name.substring(chatKitFileInfo.name.length() - 7);
                String name = chatKitFileInfo.name.substring(0, chatKitFileInfo.name.length() - 7);

                float exWidth = tvName.getPaint().measureText(ex);
                // The width allowed for the front part is 1.5 times the view's max width minus the
                // measured width of the tail, so the shortened front plus the full tail fit within
                // that 1.5x budget.
                CharSequence result = TextUtils.ellipsize(name, tvName.getPaint(), tvName.getMaxWidth() * 1.5f - exWidth, TextUtils.TruncateAt.END);
                tvName.setText(result + ex);
            } else {
                tvName.setText(chatKitFileInfo.name);
            }

        }
    }

    private void initView() {
        super.initBaseView();

        switch (style) {
            // Only style 0 gets the left background; any other value falls to the right
            // background.
            case 0:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_left);
                break;
            default:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_right);
                break;
        }

        // These lookups run after initBaseView, so rlContent already contains the inflated file
        // content layout.
        tvName = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_file_name);
        tvSize = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_file_size);
        ivType = (ImageView) rlContent.findViewById(R.id.xmui_iv_chat_file_pic);

        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatFileMsgView.this);
                }
            }
        });

        rlContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatFileMsgView.this);
                    return true;
                }
                // Without a long-click listener the long press is left unconsumed, so the click
                // listener may also run on release.
                return false;
            }
        });

    }

    /**
     * 设置消息气泡内容样式方向，气泡内内容方向统一, 用于文件消息处理
     *
     * @param style 仅接受 0 或 4，其他值忽略
     */
    public void setStyle(int style) {
        if (style != CHAT_MSG_STYLE_LEFT && style != CHAT_MSG_STYLE_RIGHT)
            return;

        this.style = style;

        removeAllViewsInLayout();
        initView();
    }

    /**
     * 更新文件大小
     *
     * @param fileSize 文件大小
     */
    public void updateFileSize(String fileSize) {
        // An empty size string, or a call before the views exist, leaves the displayed size
        // unchanged.
        if (TextUtils.isEmpty(fileSize) || tvSize == null)
            return;

        tvSize.setText(fileSize);
    }

    public void setMessage(ChatKitMessage chatKitMessage) {
        if (null == chatKitMessage) {
            return;
        }
        this.message = chatKitMessage;
        dealView();
    }
}

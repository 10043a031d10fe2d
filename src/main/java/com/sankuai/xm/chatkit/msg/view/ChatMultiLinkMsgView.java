/*
 * Renders a multi-article link message as a stack of cards inside llContent. initView picks the
 * container: for chats other than PubChat it uses the base bubble with a left or right background,
 * and for PubChat it inflates the public-account layout itself and adds it at index 0. setMessage
 * stores a non-null message, and dealView parses the body's JSON content through getArticles, then
 * inflates one card per article: a head card for the first, item cards for the rest. Each card is
 * tagged with its ChatKitRichCardItem so the click and long-click listeners can read it back;
 * title line limits come from Customizing.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMultiLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitRichCardItem;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMultiLinkMsgView extends BaseChatMsgView<ChatMultiLinkMsgView.Customizing> {
    /**
     * Holds the card children; only initView assigns it, so dealView depends on initView having
     * run first.
     */
    public LinearLayout llContent = null;
    OnMultiLinkClickListener onMultiLinkClickListener;
    OnMultiLinkLongClickListener onMultiLinkLongClickListener;

    /**
     * Unlike the other constructors this one does not call initView, so llContent stays null until
     * setChatType runs; call setChatType before setMessage, or the removeAllViews in dealView
     * throws inside its try and the failure is only logged.
     */
    public ChatMultiLinkMsgView(final Context context, final int style) {
        super(context);
        this.style = style;
    }

    public ChatMultiLinkMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatMultiLinkMsgView(Context context) {
        this(context, null);
    }

    public ChatMultiLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 根据取到的Message来显示界面
     */
    private void dealView() {
        dealTime();
        ChatKitMultiLinkInfo uiMultiLinkInfo = (ChatKitMultiLinkInfo) message.body;
        try {
            // Cleared first because the same view is reused for new messages; without this, cards
            // from the previous message would remain above the new ones.
            llContent.removeAllViews();
            List<ChatKitRichCardItem> articleList = getArticles(uiMultiLinkInfo.content);
            for (int i = 0; i < articleList.size(); i++) {
                View child;
                // Starts at DEFAULT_LINES so that, with no Customizing, the title keeps the line
                // limit set by its layout.
                int lines = Customizing.DEFAULT_LINES;
                if (i == 0) {
                    child = View.inflate(mContext, R.layout.xmui_chatmsg_multi_richcard_head, null);
                    if (getCustomizingConfig() != null) {
                        lines = getCustomizingConfig().getMainLinkDescriptLine();
                    }
                } else {
                    child = View.inflate(mContext, R.layout.xmui_chatmsg_multi_richcard_item, null);
                    if (getCustomizingConfig() != null) {
                        lines = getCustomizingConfig().getOtherLinksDescriptLine();
                    }
                }
                llContent.addView(child);
                ChatKitRichCardItem cardItem = articleList.get(i);
                RoundImageView picture = (RoundImageView) child.findViewById(R.id.xmui_img_multi_item);
                if (i == 0) {
                    // The head card falls back to the big default drawable on error and item cards
                    // to the small one; both show the small one while loading.
                    PicLoadUtils.loadPicWithPlaceHolderAndError(mContext, cardItem.getImage(), R.drawable.xmui_ic_link_default_small, R.drawable.xmui_ic_link_default_big, picture);
                } else {
                    PicLoadUtils.loadPicWithPlaceHolderAndError(mContext, cardItem.getImage(), R.drawable.xmui_ic_link_default_small, R.drawable.xmui_ic_link_default_small, picture);
                }
                TextView titleView = (TextView) child.findViewById(R.id.title);
                // Only values above DEFAULT_LINES (-2) change the limit: UNLIMITED_LINES (-1)
                // becomes Integer.MAX_VALUE, a positive count such as 3 is used as is, and -2 or
                // anything lower, such as -5, leaves the layout default.
                if (lines > Customizing.DEFAULT_LINES) {
                    if (lines < 0) {
                        lines = Integer.MAX_VALUE;
                    }
                    titleView.setMaxLines(lines);
                }
                titleView.setText(cardItem.getTitle());
                // The tag carries the item to the listeners below, which read it back from v
                // rather than capturing the loop variable.
                child.setTag(cardItem);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMultiLinkClickListener != null) {
                            ChatKitRichCardItem cardItem = (ChatKitRichCardItem) v.getTag();
                            if (cardItem != null) {
                                onMultiLinkClickListener.onLinkClick(ChatMultiLinkMsgView.this, cardItem.getLink(), cardItem.getTitle());
                            }
                        }
                    }
                });
                child.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onMultiLinkLongClickListener != null) {
                            ChatKitRichCardItem cardItem = (ChatKitRichCardItem) v.getTag();
                            if (cardItem != null) {
                                // Passes the pressed child as well, so the receiver knows which
                                // card was long-pressed.
                                onMultiLinkLongClickListener.onLinkLongClick(ChatMultiLinkMsgView.this, v);
                                return true;
                            }
                        }
                        // An unhandled long press is left unconsumed, so the click listener may
                        // also run on release.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building cards is logged, and the cards already added stay shown.
            UILog.e("ChatMultiLinkMsgView.dealView,parse view,ex=" + e.toString());
        }
    }

    @Override
    public int getContentLayoutResource() {
        int layout = 0;
        // PubChat returns 0 here because its initView path inflates the public-account layout
        // itself; other chat types get that layout as the base content.
        if (chatType != ChatKitMessage.ChatType.PubChat) {
            layout = R.layout.xmui_chatmsg_multi_link_pub;
        }
        return layout;
    }

    /**
     * 根据聊天类型初始化布局：非公众号聊天使用基础布局容器并设置气泡背景，
     * 公众号聊天直接加载公众号链接布局
     */
    private void initView() {
        // chatType decides the path, so it must be set through setChatType before this runs for
        // the PubChat layout to be chosen.
        if (chatType != ChatKitMessage.ChatType.PubChat) {
            super.initBaseView();
            llContent = (LinearLayout) rlContent
                    .findViewById(R.id.xmui_ll_multi_richcard);
            switch (style) {
                // Style 0 gets the left bubble background and any other value the right.
                case 0:
                    rlContent
                            .setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_left);
                    break;
                default:
                    rlContent
                            .setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_right);
                    break;
            }
        } else {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.xmui_chatmsg_multi_link_pub, null);
            llContent = (LinearLayout) layout.findViewById(R.id.xmui_ll_multi_richcard);
            llContent.setBackgroundResource(R.drawable.xmui_selector_chat_link_bg_pub);
            // Added at index 0 with width MATCH_PARENT and height WRAP_CONTENT.
            addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 根据分发的Message来设置界面
     *
     * @param message 要显示的消息
     */
    public void setMessage(ChatKitMessage message) {
        if (null != message) {
            this.message = message;
            dealView();
        }
    }

    /**
     * 设置聊天类型并重新初始化界面
     *
     * @param type 聊天类型
     */
    public void setChatType(ChatKitMessage.ChatType type) {
        // Stores the type before initView because initView branches on it.
        this.chatType = type;
        initView();
    }

    /**
     * 解析图文消息的文章列表
     *
     * @param str 文章列表的JSON数组字符串
     * @return 解析得到的文章列表，解析失败时返回已解析的部分
     */
    public List<ChatKitRichCardItem> getArticles(String str) {
        List<ChatKitRichCardItem> articleList = new ArrayList<>();
        try {
            // Each element is turned back into a string and parsed as its own JSONObject, so an
            // element that is not an object throws and ends the loop. Missing keys leave that
            // field of the item unset; for example [{"title":"A","link":"x"}] yields one item with
            // title A, link x and no image or content.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                ChatKitRichCardItem item = new ChatKitRichCardItem();
                if (jsonObject.has("title")) {
                    item.setTitle(jsonObject.getString("title"));
                }
                if (jsonObject.has("image")) {
                    item.setImage(jsonObject.getString("image"));
                }
                if (jsonObject.has("content")) {
                    item.setContent(jsonObject.getString("content"));
                }
                if (jsonObject.has("link")) {
                    item.setLink(jsonObject.getString("link"));
                }
                articleList.add(item);
            }
        } catch (Exception e) {
            // Input that is not a JSON array, an empty string included, ends up here and gives an
            // empty list.
            UILog.e("ChatMultiLinkMsgView.getArticles,str= " + str + ",ex=" + e.toString());
        }
        return articleList;
    }

    public void setOnMultiLinkClickListener(OnMultiLinkClickListener onMultiLinkClickListener) {
        this.onMultiLinkClickListener = onMultiLinkClickListener;
    }

    public void setOnMultiLinkLongClickListener(OnMultiLinkLongClickListener onMultiLinkLongClickListener) {
        this.onMultiLinkLongClickListener = onMultiLinkLongClickListener;
    }

    /**
     * Called from a card's click with this view, the card's link and its title.
     */
    public interface OnMultiLinkClickListener {
        /**
         * click事件的callback
         *
         * @param csView
         * @param linkAddr
         * @param title
         */
        void onLinkClick(View csView, String linkAddr, String title);
    }

    /**
     * Called from a card's long click with this view and the card child that was pressed; the long
     * press then counts as consumed.
     */
    public interface OnMultiLinkLongClickListener {
        /**
         * long click事件的 callback
         *
         * @param csView
         * @param clickView
         */
        void onLinkLongClick(View csView, View clickView);
    }

    /**
     * Holds the title line limits read by dealView: mainLine for the first card, otherLine for the
     * rest. The setters return this so calls can be chained.
     */
    public static class Customizing extends BaseChatMsgView.Customizing {
        /**
         * 标识：不限行数
         */
        public static final int UNLIMITED_LINES = -1;
        /**
         * 标识：默认行数
         */
        public static final int DEFAULT_LINES = -2;
        /**
         * 主链接描述显示的最大行数
         */
        private int mainLine = DEFAULT_LINES;
        /**
         * 其他链接描述显示的最大行数
         */
        private int otherLine = DEFAULT_LINES;

        /**
         * 获取主链接描述显示的最大行数
         *
         * @return mainLine
         */
        public int getMainLinkDescriptLine() {
            return mainLine;
        }

        /**
         * 设置主链接描述显示的最大行数,Customizing.DEFAULT_LINES为默认显示行数,
         * Customizing.UNLIMITED_LINES为不限制显示行数,任意大于0的数表示显示的行数 <br/>
         * 小于Customizing.DEFAULT_LINES的数应用默认设置
         *
         * @param mainLine
         */
        public Customizing setMainLinkDescriptLine(int mainLine) {
            this.mainLine = mainLine;
            return this;
        }

        /**
         * 获取其他链接描述显示的最大行数
         *
         * @return otherLine
         */
        public int getOtherLinksDescriptLine() {
            return otherLine;
        }

        /**
         * 设置其他链接描述显示的最大行数,Customizing.DEFAULT_LINES为默认显示行数,
         * Customizing.UNLIMITED_LINES为不限制显示行数,任意大于0的数表示显示的行数 <br/>
         * 小于Customizing.DEFAULT_LINES的数应用默认设置
         *
         * @param otherLine
         */
        public Customizing setOtherLinksDescriptLine(int otherLine) {
            this.otherLine = otherLine;
            return this;
        }
    }
}

/*
 * Maps chat messages to list view types, and each view type to a layout, a holder class name and a
 * send/receive flag. getItemType reads the wrapped message's real type and, for
 * MessageTypeGenerate values, returns one of the int constants below, falling back to the base
 * class's TYPE_UNKNOWN otherwise. getViewHolder switches on those same constants and builds each
 * holder through the base class getHolder. Because both methods share the constants, a new message
 * kind needs a constant, a case in each switch, a layout and a holder class name. The message list
 * and list style go to the base class at construction.
 */
package com.dianping.parrot.kit.generate;

import android.view.ViewGroup;

import com.dianping.communication.R;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.ViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;

import java.util.List;

/**
 * Concrete helper for the two lookups the base class declares; it overrides only getViewHolder and
 * getItemType and keeps no state besides the constant ids.
 */
public class ViewHolderHelper extends IViewHolderHelper {

    /**
     * View type ids. Each is final with a literal value, so it is a compile-time constant usable
     * as a case label. All must differ, since two equal labels in one switch fail to compile. Send
     * and receive ids come in pairs.
     */
    private final int TYPE_SEND_TXT = 0; // 发送文本消息


    private final int TYPE_RECEIVE_TXT = 1; // 接收文本消息

    private final int TYPE_SEND_IMAGE = 2; // 发送图片消息

    private final int TYPE_RECEIVER_IMAGE = 3; // 接收图片消息

    /**
     * getViewHolder treats these like the text ids, with the same layouts and holder. getItemType,
     * however, gives sticker messages the text ids 0 and 1.
     */
    private final int TYPE_SEND_STICKER_TEXT = 8; // 发送表情贴纸

    private final int TYPE_RECEIVE_STICKER_TEXT = 9; // 接收表情贴纸

    private final int TYPE_SEND_CARD = 1000; // 发送名片

    private final int TYPE_RECEIVE_CARD = 10001; // 接收名片

    private final int TYPE_SEND_CASE = 4000; // 发送案例

    private final int TYPE_RECEIVE_CASE = 40001; // 接收案例

    private final int TYPE_SEND_NOTIFICATIONTIP = 18000; // 发送消息通知

    private final int TYPE_RECEIVE_NOTIFICATIONTIP = 180001; // 接收消息通知

    private final int TYPE_SEND_PHYSICIAN = 7000; // 发送医生消息

    private final int TYPE_RECEIVE_PHYSICIAN = 70001; // 接收医生消息

    /**
     * These are the largest ids here; both still fit in an int, whose maximum is 2147483647.
     */
    private final int TYPE_SEND_PICASSO = 99998000; // 发送Picasso动态卡片

    private final int TYPE_RECEIVE_PICASSO = 999980001; // 接收Picasso动态卡片

    private final int TYPE_SEND_SUBSCRIPTION = 17000; // 发送订阅号消息

    private final int TYPE_RECEIVE_SUBSCRIPTION = 170001; // 接收订阅号消息

    private final int TYPE_SEND_TAOCAN = 3000; // 发送套餐

    private final int TYPE_RECEIVE_TAOCAN = 30001; // 接收套餐

    /**
     * The four prompt kinds (case, taocan, tuan, plain text) use negative ids, which keeps them
     * apart from the positive message ids.
     */
    private final int TYPE_SEND_TIPCASE = -3000; // 提示消息 案例

    private final int TYPE_RECEIVE_TIPCASE = -30001; // 提示消息 案例

    private final int TYPE_SEND_TIPTAOCAN = -2000; // 提示消息 套餐

    private final int TYPE_RECEIVE_TIPTAOCAN = -20001; // 提示消息 套餐

    private final int TYPE_SEND_TIPTUAN = -4000; // 提示消息 团购

    private final int TYPE_RECEIVE_TIPTUAN = -40001; // 提示消息 团购

    private final int TYPE_SEND_TEXTTIP = -1000; // 提示消息  纯文本

    private final int TYPE_RECEIVE_TEXTTIP = -10001; // 提示消息 纯文本

    private final int TYPE_SEND_TUAN = 6000; // 发送团购

    private final int TYPE_RECEIVE_TUAN = 60001; // 接收团购

    /**
     * Passes the list and style straight to the base class; nothing else is set up here.
     */
    public ViewHolderHelper(List<MessageWrapper> mList, CommonListStyle commonListStyle) {
        super(mList, commonListStyle);
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches no case, and that null is what gets returned.
        ViewHolder viewHolder = null;

        // 持有者类按名称传入,由基类反射创建
        switch (viewType) {

            // Text and sticker share item_send_text and TextViewHolder. The last argument is true
            // for every TYPE_SEND_* case and false for every TYPE_RECEIVE_* case.
            case TYPE_SEND_TXT://发送文本消息
            case TYPE_SEND_STICKER_TEXT:
                viewHolder = getHolder(parent, R.layout.item_send_text,
                        "com.dianping.parrot.kit.commons.holders.TextViewHolder", true);
                break;
            case TYPE_RECEIVE_TXT://接收文本消息
            case TYPE_RECEIVE_STICKER_TEXT:
                viewHolder = getHolder(parent, R.layout.item_receive_text,
                        "com.dianping.parrot.kit.commons.holders.TextViewHolder", false);
                break;
            // Images use their own send and receive layouts with ImageViewHolder; no other id is
            // routed to them.
            case TYPE_SEND_IMAGE://发送图片
                viewHolder = getHolder(parent, R.layout.item_send_image,
                        "com.dianping.parrot.kit.commons.holders.ImageViewHolder", true);
                break;
            case TYPE_RECEIVER_IMAGE://接收图片
                viewHolder = getHolder(parent, R.layout.item_receive_image,
                        "com.dianping.parrot.kit.commons.holders.ImageViewHolder", false);
                break;
            // Card, case, physician, Picasso, subscription, taocan and tuan all reuse the generic
            // send/receive common-message layouts and differ only in the holder class name.
            case TYPE_SEND_CARD://发送名片
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.card.CardViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_CARD://接收名片
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.card.CardViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_CASE://发送案例
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.cases.CaseItemInChatViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_CASE://接收案例
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.cases.CaseItemInChatViewHolder<MESSAGE>", false);
                break;
            // Notification tips use item_tip_text in both directions, so the boolean is the only
            // difference between these two cases.
            case TYPE_SEND_NOTIFICATIONTIP://消息通知
                viewHolder = getHolder(parent, R.layout.item_tip_text,
                        "com.dianping.communication.plugins.notification.SubscriptionNotificationViewHolder<MESSAGE>",
                        true);
                break;
            case TYPE_RECEIVE_NOTIFICATIONTIP://消息通知
                viewHolder = getHolder(parent, R.layout.item_tip_text,
                        "com.dianping.communication.plugins.notification.SubscriptionNotificationViewHolder<MESSAGE>",
                        false);
                break;
            case TYPE_SEND_PHYSICIAN://医生消息
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.physician.PhysicianChatViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_PHYSICIAN://医生消息
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.physician.PhysicianChatViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_PICASSO://动态卡片
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.picasso.PicassoViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_PICASSO://动态卡片
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.picasso.PicassoViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_SUBSCRIPTION://订阅号消息
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.subscription.SubscriptionViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_SUBSCRIPTION://订阅号消息
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.subscription.SubscriptionViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_TAOCAN://套餐消息
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.taocan.TaoCanItemInChatViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_TAOCAN://套餐消息
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.taocan.TaoCanItemInChatViewHolder<MESSAGE>", false);
                break;
            // Each of the three unit prompts has its own chatitem_* layout and one holder class
            // name shared by send and receive; only the boolean tells the pair apart.
            case TYPE_SEND_TIPCASE://消息提示
                viewHolder = getHolder(parent, R.layout.chatitem_case_layout,
                        "com.dianping.communication.plugins.tip.SendCaseUnitViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_TIPCASE://消息提示
                viewHolder = getHolder(parent, R.layout.chatitem_case_layout,
                        "com.dianping.communication.plugins.tip.SendCaseUnitViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_TIPTAOCAN://消息提示
                viewHolder = getHolder(parent, R.layout.chatitem_taocan_layout,
                        "com.dianping.communication.plugins.tip.SendTaoCanUnitViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_TIPTAOCAN://消息提示
                viewHolder = getHolder(parent, R.layout.chatitem_taocan_layout,
                        "com.dianping.communication.plugins.tip.SendTaoCanUnitViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_TIPTUAN://消息提示
                viewHolder = getHolder(parent, R.layout.chatitem_tuan_layout,
                        "com.dianping.communication.plugins.tip.SendTuanUnitViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_TIPTUAN://消息提示
                viewHolder = getHolder(parent, R.layout.chatitem_tuan_layout,
                        "com.dianping.communication.plugins.tip.SendTuanUnitViewHolder<MESSAGE>", false);
                break;
            // Same item_tip_text layout as the notification tip, but with a different holder class
            // name.
            case TYPE_SEND_TEXTTIP://消息提示,文本
                viewHolder = getHolder(parent, R.layout.item_tip_text,
                        "com.dianping.communication.plugins.tip.TipTextViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_TEXTTIP://消息提示,文本
                viewHolder = getHolder(parent, R.layout.item_tip_text,
                        "com.dianping.communication.plugins.tip.TipTextViewHolder<MESSAGE>", false);
                break;
            case TYPE_SEND_TUAN://发送团购消息
                viewHolder = getHolder(parent, R.layout.item_send_common_message,
                        "com.dianping.communication.plugins.tuan.TuanItemInChatViewHolder<MESSAGE>", true);
                break;
            case TYPE_RECEIVE_TUAN://接收团购消息
                viewHolder = getHolder(parent, R.layout.item_receive_common_message,
                        "com.dianping.communication.plugins.tuan.TuanItemInChatViewHolder<MESSAGE>", false);
                break;
        }
        // There is no default branch, so an unlisted viewType returns null here rather than
        // throwing.
        return viewHolder;
    }

    @Override
    public int getItemType(int position) {
        // Reads the wrapper at position from the base class's mItems; position must be a valid
        // index into it.
        MessageWrapper dPIMMessage = mItems.get(position);
        // This is the result when the message is not a BaseMessage, has no real type, or has a
        // real type that is not a MessageTypeGenerate.
        int itemType = TYPE_UNKNOWN;
        // instanceof is also false for a null message, so a wrapper without a message gets
        // TYPE_UNKNOWN instead of a NullPointerException.
        if (dPIMMessage.message instanceof BaseMessage) {
            BaseMessage baseMessage = dPIMMessage.message;
            IMsgType realType = baseMessage.getRealType();
            // instanceof already rejects null, so only MessageTypeGenerate values pass; other
            // IMsgType implementations stay TYPE_UNKNOWN.
            if (realType != null && realType instanceof MessageTypeGenerate) {
                // Each enum value maps to one id. For example, RECEIVE_CARD gives 10001, which
                // getViewHolder turns into item_receive_common_message with the card holder and
                // flag false.
                switch ((MessageTypeGenerate) baseMessage.getRealType()) {
                    case SEND_TEXT://发送文本消息
                        itemType = TYPE_SEND_TXT;
                        break;
                    case RECEIVE_TEXT://接收文本消息
                        itemType = TYPE_RECEIVE_TXT;
                        break;
                    case SEND_IMAGE://发送图片
                        itemType = TYPE_SEND_IMAGE;
                        break;
                    case RECEIVE_IMAGE://接收图片
                        itemType = TYPE_RECEIVER_IMAGE;
                        break;
                    // Sticker messages take the text ids, so SEND_STICKER_TEXT yields 0, not 8,
                    // and renders with item_send_text and TextViewHolder.
                    case SEND_STICKER_TEXT: //发送表情贴纸,按发送文本显示
                        itemType = TYPE_SEND_TXT;
                        break;
                    case RECEIVE_STICKER_TEXT: // 接收表情贴纸,按接收文本显示
                        itemType = TYPE_RECEIVE_TXT;
                        break;
                    case SEND_CARD://发送名片
                        itemType = TYPE_SEND_CARD;
                        break;
                    case RECEIVE_CARD://接收名片
                        itemType = TYPE_RECEIVE_CARD;
                        break;
                    case SEND_CASE://发送案例相关
                        itemType = TYPE_SEND_CASE;
                        break;
                    case RECEIVE_CASE://接收案例相关
                        itemType = TYPE_RECEIVE_CASE;
                        break;
                    case SEND_NOTIFICATIONTIP://消息通知
                        itemType = TYPE_SEND_NOTIFICATIONTIP;
                        break;
                    case RECEIVE_NOTIFICATIONTIP://消息通知
                        itemType = TYPE_RECEIVE_NOTIFICATIONTIP;
                        break;
                    case SEND_PHYSICIAN://发送医生相关
                        itemType = TYPE_SEND_PHYSICIAN;
                        break;
                    case RECEIVE_PHYSICIAN://接收医生相关
                        itemType = TYPE_RECEIVE_PHYSICIAN;
                        break;
                    case SEND_PICASSO://发送PICASSO
                        itemType = TYPE_SEND_PICASSO;
                        break;
                    case RECEIVE_PICASSO://接收PICASSO
                        itemType = TYPE_RECEIVE_PICASSO;
                        break;
                    case SEND_SUBSCRIPTION://发送订阅号消息
                        itemType = TYPE_SEND_SUBSCRIPTION;
                        break;
                    case RECEIVE_SUBSCRIPTION://接收订阅号消息
                        itemType = TYPE_RECEIVE_SUBSCRIPTION;
                        break;
                    case SEND_TAOCAN://发送套餐
                        itemType = TYPE_SEND_TAOCAN;
                        break;
                    case RECEIVE_TAOCAN://接收套餐
                        itemType = TYPE_RECEIVE_TAOCAN;
                        break;
                    // Prompt kinds map to the negative ids. For example, SEND_TIPCASE gives -3000,
                    // which selects chatitem_case_layout with flag true.
                    case SEND_TIPCASE://消息提示
                        itemType = TYPE_SEND_TIPCASE;
                        break;
                    case RECEIVE_TIPCASE://消息提示
                        itemType = TYPE_RECEIVE_TIPCASE;
                        break;

                    case SEND_TIPTAOCAN://消息提示  套餐
                        itemType = TYPE_SEND_TIPTAOCAN;
                        break;
                    case RECEIVE_TIPTAOCAN:
                        itemType = TYPE_RECEIVE_TIPTAOCAN;
                        break;
                    case SEND_TIPTUAN:
                        itemType = TYPE_SEND_TIPTUAN;
                        break;
                    case RECEIVE_TIPTUAN:
                        itemType = TYPE_RECEIVE_TIPTUAN;
                        break;
                    case SEND_TEXTTIP:
                        itemType = TYPE_SEND_TEXTTIP;
                        break;
                    case RECEIVE_TEXTTIP:
                        itemType = TYPE_RECEIVE_TEXTTIP;
                        break;
                    case SEND_TUAN://发送团购消息
                        itemType = TYPE_SEND_TUAN;
                        break;
                    case RECEIVE_TUAN://接收团购消息
                        itemType = TYPE_RECEIVE_TUAN;
                        break;
                    // Any MessageTypeGenerate value without its own case lands here, including a
                    // newly added one, until a case is written for it.
                    default:
                        itemType = TYPE_UNKNOWN;
                        break;
                }
            }
        }
        // The result is one of the constants above or TYPE_UNKNOWN. Every id returned here other
        // than TYPE_UNKNOWN needs a matching case in getViewHolder, or its message gets a null
        // holder.
        return itemType;
    }
}

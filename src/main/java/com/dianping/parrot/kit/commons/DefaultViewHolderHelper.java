/*
 * Maps each message to an int view type, and each view type to a layout and holder class for the
 * built-in text and image rows. getItemType reads the wrapped message's real type, and
 * getViewHolder turns the resulting number into a holder through the base class's getHolder,
 * passing whether it is a sender row.
 */
package com.dianping.parrot.kit.commons;

import android.view.ViewGroup;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.holders.ImageViewHolder;
import com.dianping.parrot.kit.commons.holders.TextViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;

import java.util.List;

public class DefaultViewHolderHelper extends IViewHolderHelper {

    private final int TYPE_SEND_TXT = 0;
    private final int TYPE_RECEIVE_TXT = 1;
    private final int TYPE_SEND_IMAGE = 2;
    private final int TYPE_RECEIVER_IMAGE = 3;

    /**
     * getViewHolder gives 8 and 9 the text layouts, while getItemType maps sticker messages to 0
     * and 1.
     */
    private final int TYPE_SEND_STICKER_TEXT = 8;
    private final int TYPE_RECEIVE_STICKER_TEXT = 9;

    public DefaultViewHolderHelper(List<MessageWrapper> items, CommonListStyle commonListStyle) {
        super(items, commonListStyle);
    }

    @Override
    public ViewHolder<MessageWrapper> getViewHolder(ViewGroup parent, int viewType) {
        ViewHolder<MessageWrapper> viewHolder = null;
        // Any unknown viewType falls back to the received text row; for example 5 gives
        // item_receive_text with TextViewHolder and isSender false.
        switch (viewType) {
            case TYPE_SEND_TXT:
            case TYPE_SEND_STICKER_TEXT: {
                viewHolder = getHolder(parent, R.layout.item_send_text, TextViewHolder.class.getName(), true);
                break;
            }
            case TYPE_RECEIVE_TXT:
            case TYPE_RECEIVE_STICKER_TEXT: {
                viewHolder = getHolder(parent, R.layout.item_receive_text, TextViewHolder.class.getName(), false);
                break;
            }
            case TYPE_SEND_IMAGE: {
                viewHolder = getHolder(parent, R.layout.item_send_image, ImageViewHolder.class.getName(), true);
                break;
            }
            case TYPE_RECEIVER_IMAGE: {
                viewHolder = getHolder(parent, R.layout.item_receive_image, ImageViewHolder.class.getName(), false);
                break;
            }
            default:
                viewHolder = getHolder(parent, R.layout.item_receive_text, TextViewHolder.class.getName(), false);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemType(int position) {
        MessageWrapper wrapper = mItems.get(position);
        int viewType = 0;
        // A missing real type, or one that is not a DefaultMessageType, becomes a text row on the
        // side given by isSender. For example, a RECEIVE_IMAGE message yields 3, which
        // getViewHolder turns into item_receive_image with ImageViewHolder.
        if (wrapper.message instanceof BaseMessage) {
            BaseMessage baseMessage = wrapper.message;
            IMsgType msgType = baseMessage.getRealType();
            if (msgType == null || !(msgType instanceof DefaultMessageType)) {
                viewType = baseMessage.isSender() ? TYPE_SEND_TXT : TYPE_RECEIVE_TXT;
            } else {
                DefaultMessageType defaultMessageType = (DefaultMessageType) baseMessage.getRealType();
                switch (defaultMessageType) {
                    // Sticker messages share the plain text view types.
                    case SEND_STICKER_TEXT:
                    case SEND_TEXT: {
                        viewType = TYPE_SEND_TXT;
                        break;
                    }
                    case RECEIVE_STICKER_TEXT:
                    case RECEIVE_TEXT:
                        viewType = TYPE_RECEIVE_TXT;
                        break;
                    case SEND_IMAGE: {
                        viewType = TYPE_SEND_IMAGE;
                        break;
                    }
                    case RECEIVE_IMAGE: {
                        viewType = TYPE_RECEIVER_IMAGE;
                        break;
                    }
                    default:
                        viewType = baseMessage.isSender() ? TYPE_SEND_TXT : TYPE_RECEIVE_TXT;
                        break;
                }
            }
        } else {//可以处理其他定制的情况,系统消息等
            viewType = wrapper.message.isSender() ? TYPE_SEND_TXT : TYPE_RECEIVE_TXT;
        }
        return viewType;
    }
}

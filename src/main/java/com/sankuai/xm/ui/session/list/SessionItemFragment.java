package com.sankuai.xm.ui.session.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.SessionListAdapter;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionSetting;

public class SessionItemFragment extends BaseFragment {

    public static int TYPE;

    public static final int DEFAULT_BUDDY_PORTRAIT = R.drawable.xmui_default_portrait;
    public static final int DEFAULT_GROUP_PORTRAIT = R.drawable.default_group_portrait;
    public int default_portrait = R.drawable.ic_launcher;

    protected LayoutInflater mInflater;
    public MarkupParser markupParser;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public View getContentView(View view, final UIChatlistInfo chatListItem) {
        SessionListAdapter.ViewHolder holder;
        if (view != null) {
            holder = (SessionListAdapter.ViewHolder) view.getTag();
        } else {
            holder = null;
        }
        if (holder == null) {
            view = mInflater.inflate(R.layout.view_chatlist_im_item, null);
            holder = new SessionListAdapter.ViewHolder();
            holder.tvMsg = (TextView) view.findViewById(R.id.tv_chat_list_item_msg);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_chat_list_item_time);
            holder.tvNick = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
            holder.imgMsgType = (ImageView) view.findViewById(R.id.img_chat_list_item_msg_type);
            holder.imgSendFail = (ImageView) view.findViewById(R.id.img_chat_list_item_msg_send_failed);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_chat_list_item_sending);
            holder.imgPortrait = (RoundImageView) view.findViewById(R.id.img_chat_list_item_portrait);
            holder.tvUnreadNum = (TextView) view.findViewById(R.id.tv_message_num_notify);
            holder.topDialog = (ImageView) view.findViewById(R.id.uisdk_chatlist_item_top_dialog);
            holder.notify = (ImageView) view.findViewById(R.id.uisdk_chatlist_item_notify);
            holder.unreadIcon = (ImageView) view.findViewById(R.id.iv_chatlist_item_unread_icon);
        }

        dealVCard(holder, chatListItem);

        holder.tvMsg.setText("");

        // "xx:"
        if ((chatListItem.sender != MessageTransferManager.getInstance().getCurrentUid() && (chatListItem.chatFormat == 2 ||
                (chatListItem.chatFormat == 3 && chatListItem.pub_kf_uid != 0)) &&
                (!TextUtils.isEmpty(chatListItem.fromNick)))) {
            holder.tvMsg.setText(String.format("%s:", chatListItem.fromNick));
        }
        switch (chatListItem.msgType) {
            case IMConstant.Message.TYPE_TEXT: {
                TextMessage imTextInfo = (TextMessage) chatListItem.body;
                String text = holder.tvMsg.getText().toString() + imTextInfo.getText();
                markupParser.setLinkColor(getActivity().getResources().getColor(R.color.text_color_dark_gray));
                markupParser.setHasUnderLine(false);
                holder.tvMsg.setText(markupParser.parse(text));
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_AUDIO: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setImageResource(R.drawable.calllist_item_voice);
                holder.imgMsgType.setVisibility(View.VISIBLE);
                break;
            }
            case IMConstant.Message.TYPE_IMAGE: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.VISIBLE);
                holder.imgMsgType.setImageResource(R.drawable.calllist_item_picture);
                break;
            }
            case IMConstant.Message.TYPE_VIDEO: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_CALENDAR: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_LINK: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_MULTI_LINK: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_FILE: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_GPS: {
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_VCARD:
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setImageResource(R.drawable.calllist_item_vcard);
                holder.imgMsgType.setVisibility(View.VISIBLE);
                break;

            case IMConstant.Message.TYPE_EMOTION:
                holder.tvMsg.append(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            case IMConstant.Message.TYPE_EVENT: {
                EventMessage eventInfo = (EventMessage) chatListItem.body;
                markupParser.setLinkColor(getActivity().getResources().getColor(R.color.text_color_dark_gray));
                markupParser.setHasUnderLine(false);
                holder.tvMsg.setText(markupParser.parse(eventInfo.getText()));
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_CUSTOM: {
                holder.tvMsg.setText(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            case IMConstant.Message.TYPE_NOTICE: {
                holder.tvMsg.append(chatListItem.contentSummary);
                break;
            }
            case IMConstant.Message.TYPE_GENERAL: {
                holder.tvMsg.append(chatListItem.contentSummary);
                break;
            }
            case IMConstant.Message.TYPE_UNKNOWN: {
                holder.tvMsg.setText(chatListItem.contentSummary);
                holder.imgMsgType.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        if (chatListItem.msgStatus == 4
                || (chatListItem.msgStatus >= 900 && chatListItem.msgStatus <= 1000)) {
            // 发送失败
            holder.imgSendFail.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (chatListItem.msgStatus == 3) {
            // 发送中
            holder.imgSendFail.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.imgSendFail.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        // 是否置顶
        if (chatListItem.topDialog) {
            holder.topDialog.setVisibility(View.VISIBLE);
        } else {
            holder.topDialog.setVisibility(View.GONE);
        }

        // 是否消息免打扰
        if (chatListItem.notify) {
            holder.notify.setVisibility(View.GONE);
            if (chatListItem.unread > 0) {
                holder.tvUnreadNum.setVisibility(View.VISIBLE);
                String s = chatListItem.unread > 99 ? "99+" : String.valueOf(chatListItem.unread);
                holder.tvUnreadNum.setText(s);
            } else {
                holder.tvUnreadNum.setVisibility(View.GONE);
            }
            holder.unreadIcon.setVisibility(View.GONE);
        } else {
            holder.notify.setVisibility(View.VISIBLE);
            if (chatListItem.unread > 0) {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIcon.setVisibility(View.GONE);
            }
            holder.tvUnreadNum.setVisibility(View.GONE);
        }
        String data = UiUtils.getDateFormatForChatList(chatListItem.stamp);
        holder.tvTime.setText(data);
        holder.tvNick.setTag(chatListItem);
        view.setTag(holder);
        return view;
    }

    protected void dealVCard(final SessionListAdapter.ViewHolder holder, final UIChatlistInfo chatListItem) {
        short infoType = 1;
        if (chatListItem.chatFormat == 1) {
            default_portrait = DEFAULT_BUDDY_PORTRAIT;
            infoType = 1;
        } else if (chatListItem.chatFormat == 2) {
            default_portrait = DEFAULT_GROUP_PORTRAIT;
            infoType = 2;
        } else if (chatListItem.chatFormat == 3) {
            default_portrait = DEFAULT_GROUP_PORTRAIT;
            infoType = 3;
        } else if (chatListItem.chatFormat == 5) {
            default_portrait = DEFAULT_GROUP_PORTRAIT;
            infoType = 4;
        }
        boolean isUseRoundPortrait = SessionSetting.getInstance().isUseRoundPortrait(chatListItem.channel);
        if (isUseRoundPortrait) {
            holder.imgPortrait.setRectAdius(UiUtils.dp2px(getActivity(), 45));
        } else {
            holder.imgPortrait.setRectAdius(UiUtils.dp2px(getActivity(), 10));
        }
        if (holder.tvNick.getTag() != null) {
            UIChatlistInfo chatListItemTemp = (UIChatlistInfo) holder.tvNick.getTag();
            // 复用的条目属于其他会话时先显示缺省信息
            if (chatListItemTemp.chatId != chatListItem.chatId) {
                holder.tvNick.setText(chatListItem.chatId + "/" + chatListItem.channel);
                PicLoadUtils.loadPicFitCenter(getActivity(), default_portrait, holder.imgPortrait);
            }
        }

        MessageTransferManager.getInstance().getVCard(chatListItem.chatId, infoType, chatListItem.channel, new OperationUICallback<UIInfo>() {
            @Override
            public void onResultOnUIThread(UIInfo uiInfo) { // 在UI线程
                // A row rebound to another session meanwhile keeps that session's info.
                if (holder.tvNick.getTag() != chatListItem) {
                    return;
                }
                if (uiInfo == null) {
                    holder.tvNick.setText(chatListItem.chatId + "/" + chatListItem.channel);
                    PicLoadUtils.loadPicFitCenter(getActivity(), default_portrait, holder.imgPortrait);
                } else {
                    PicLoadUtils.loadPicWithPlaceHolderAndError(getActivity(), uiInfo.avatarUrl, default_portrait, default_portrait, holder.imgPortrait);
                    holder.tvNick.setText(uiInfo.name + "(" + uiInfo.infoId + "/" + chatListItem.channel + ")");
                }
            }
        });
    }
}

/*
 * Base fragment for drawing one kind of chat message. Subclasses build the message view, then call
 * dealMessageBase to make this fragment the view's avatar, message and resend listener. They call
 * dealTime to decide whether the row shows a time stamp, and dealSenderView to fill in the
 * sender's name and avatar asynchronously. Nickname rules and avatar click branches read the open
 * session from the SessionCenter singleton, so they follow whichever session is current at call
 * time. Avatar long press and resend reach the SessionFragment at R.id.list in the same activity,
 * and long-press menus come from SessionSetting for each message type and channel.
 */
package com.sankuai.xm.ui.messagefragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.chatbridge.callback.OnMsgMenuListener;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.session.SessionParam;
import com.sankuai.xm.ui.session.SessionSetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息区域Fragment，子类扩展各类消息的布局并处理操作监听
 */
public class MessageFragment extends BaseFragment implements
		BaseChatMsgView.OnAvatarClickListener, BaseChatMsgView.OnAvatarLongClickListener,
		BaseChatMsgView.OnMsgClickListener, BaseChatMsgView.OnMsgLongClickListener,
		BaseChatMsgView.OnSendFailedBtnClickListener {
	/**
	 * Static and 0 by default. A subclass declares its own static TYPE, which hides this one, and
	 * overrides getMessageTypeCode to return it, because a static field cannot be overridden.
	 */
	public static int TYPE;
	/**
	 * Set in onCreate from the host activity, so it is null until onCreate has run.
	 */
	protected LayoutInflater mInflater;

	/**
	 * Holds the id of an array resource, not the array contents.
	 */
	public static final  int DEFAULT_LONG_CLICK_DIALOG_ITEM_ID = R.array.message_items_long_click_default;

	//两条消息之间超出多长时间后(ms)，展示时间分隔条
	public static final int MSG_TIME_SHOW_SEPARATE = 5 * 60 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	public int getMessageTypeCode() {
		return TYPE;
	}

	/**
	 * Resets the per-row state on every bind, which matters because list rows are recycled: the
	 * five listeners, nickname visibility and the forward checkbox. The sender-name state in
	 * SessionCenter decides first; the session category only picks the rule in DEFAULT. A category
	 * other than 1 to 3 leaves nickname visibility as the recycled view already had it.
	 */
	public void dealMessageBase(BaseChatMsgView chatMsgView, boolean bIsSelf) {
		chatMsgView.setOnAvatarClickListener(this);
		chatMsgView.setOnAvatarLongClickListener(this);
		chatMsgView.setOnSendFailedBtnClickListener(this);
		chatMsgView.setOnMsgClickListener(this);
		chatMsgView.setOnMsgLongClickListener(this);
		if (chatMsgView.style == BaseChatMsgView.CHAT_MSG_STYLE_MIDDLE) {
			//该样式下默认无昵称
			chatMsgView.setNickVisibility(View.GONE);
		} else {
			if (SessionCenter.getInstance().getSenderNameState() == SessionParam.SenderNameState.DEFAULT) {
				switch (SessionCenter.getInstance().getCategory()) {
					case 1:
						// 在单聊模式下
						chatMsgView.setNickVisibility(View.GONE);
						break;
					case 2:
						// 在群组聊天的情况下，自己发送的消息不显示昵称
						if (bIsSelf) {
							chatMsgView.setNickVisibility(View.GONE);
						} else {
							chatMsgView.setNickVisibility(View.VISIBLE);
						}
						break;
					case 3:
						// 有客户uid时显示昵称
						if(SessionCenter.getInstance().getCustomerUid() != 0) {
							chatMsgView.setNickVisibility(View.VISIBLE);
						} else {
							chatMsgView.setNickVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			} else {
				// SHOW makes the nickname visible; any other state that is not DEFAULT hides it.
				chatMsgView.setNickVisibility(SessionCenter.getInstance().getSenderNameState() == SessionParam.SenderNameState.SHOW ? View.VISIBLE : View.GONE);
			}
		}
		if (chatMsgView.mFowardCheckBox != null) {
			//默认转发选择框不显示
			chatMsgView.mFowardCheckBox.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断消息展示前面有没有时间
	 */
	protected void dealTime(BaseChatMsgView baseChatMsgView, IMMessage imMessage, int position, BaseAdapter adapter) {
		// The first row always gets a stamp. Otherwise the gap to the previous adapter item
		// decides, using a strict comparison: previous cts 1,000,000 and current 1,300,001 give
		// 300,001 > 300,000, so the stamp shows; a gap of exactly 300,000 hides it. Adapter items
		// must be IMMessage or the cast fails.
		if (position < 1) {
			baseChatMsgView.setStampVisibility(View.VISIBLE);
		} else {
			IMMessage lastMessage = (IMMessage) adapter.getItem(position - 1);
			// A null previous item leaves stamp visibility untouched, so the row keeps whatever
			// the recycled view had.
			if (lastMessage != null) {
				//两条消息的时间大于设置的时间，需要显示时间分割条
				if (imMessage.getCts() - lastMessage.getCts() > MSG_TIME_SHOW_SEPARATE) {
					baseChatMsgView.setStampVisibility(View.VISIBLE);
				} else {
					baseChatMsgView.setStampVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The TYPE parameter shadows the static field, so the menu follows the caller's type, for
	 * example 7 from MultiLinkMessageFragment. When no items are configured for that type and
	 * channel, no dialog appears.
	 */
	public void msgLongClick(final IMMessage imMessage, final int TYPE) {
		try {
			if (SessionSetting.getInstance().hasMsgLongClickItems(TYPE, imMessage.getChannel())) {

				final ChatMsgMenuType[] menuTypes = SessionSetting.getInstance().getMsgLongClickItems(TYPE, imMessage.getChannel());
				final List<String> itemList = new ArrayList<>();
				final List<ChatMsgMenuType> realMenu = new ArrayList<>();
                for (int i = 0; i < menuTypes.length; i++) {
                    // CANCEL stays in the menu only for messages sent by the current user that are
                    // outside the KF business, KF custom and pub categories.
                    if (menuTypes[i] == ChatMsgMenuType.CANCEL
                            && (imMessage.getFromUid() != MessageTransferManager.getInstance().getCurrentUid() ||
									imMessage.getCategory() == IMConstant.Message.CATEGORY_KF_BUSINESS ||
                                    imMessage.getCategory() == IMConstant.Message.CATEGORY_KF_CUSTOM ||
                                    imMessage.getCategory() == IMConstant.Message.CATEGORY_PUB)) {
                        continue;
                    }
					// realMenu and itemList are filled in step, so the dialog's index which maps
					// back to the same menu type in realMenuTypes.
					realMenu.add(menuTypes[i]);
                    itemList.add(SessionSetting.getInstance().getMenuContext(menuTypes[i], imMessage.getChannel()).getName());
                }
				final String[] items = new String[itemList.size()];
				itemList.toArray(items);

				final ChatMsgMenuType[] realMenuTypes = new ChatMsgMenuType[realMenu.size()];
				realMenu.toArray(realMenuTypes);

				AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is looked up when an item is clicked, not when the menu was
						// built.
						OnMsgMenuListener listener = SessionSetting.getInstance().getMenuContext(realMenuTypes[which], imMessage.getChannel()).getListener();
						if (listener != null) {
							listener.onClick(getActivity(), realMenuTypes[which], imMessage.getMsgUuid(), imMessage);
						}
					}
				}).create();
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
			}
		} catch (Resources.NotFoundException ex) {
			UILog.e("MessageFragment.msgLongClick,getMsgLongClickItems," +
					"设置的长按事件的id无效，取消长按事件,ex="
					+ ex.toString());
		}
	}

	@Override
	public void avatarClick(View clickView) {
		// Nothing happens when no listener is registered for the open session's channel, or when
		// the clicked view's tag is not a SessionAdapter.ViewHolder.
		AvatarClickListener avatarClickListener = ListenerManager.getInstance().getAvatarClickListener(SessionCenter.getInstance().getSessionId().getChannel());
		if (avatarClickListener != null) {
			//会话头像点击
			if (null != clickView.getTag() && (clickView.getTag() instanceof SessionAdapter.ViewHolder)) {
				IMMessage imMessage = ((SessionAdapter.ViewHolder) clickView.getTag()).imMessage;
				// There are three cases. In a pub session with no customer uid, a message whose
				// sender is the chat itself goes to the pub info handler. In a pub session, a
				// message from someone who is neither the chat nor the current user goes to the KF
				// handler along with the chat id. Every other message goes to the plain user
				// handler.
				if (((imMessage.getChatId() == imMessage.getFromUid())) && SessionCenter.getInstance().getCategory() == IMConstant.Message.CATEGORY_PUB && SessionCenter.getInstance().getCustomerUid() == 0) {
					avatarClickListener.avatarPubInfoClick(this.getActivity(), imMessage.getFromUid(), imMessage.getFromName());
				} else if (imMessage.getChatId() != imMessage.getFromUid() && imMessage.getFromUid() != MessageTransferManager.getInstance().getCurrentUid() && SessionCenter.getInstance().getCategory() == IMConstant.Message.CATEGORY_PUB) {
					avatarClickListener.avatarPubKFInfoClick(this.getActivity(), imMessage.getChatId(), imMessage.getFromUid(), imMessage.getFromName());
				} else {
					avatarClickListener.avatarInfoClick(this.getActivity(), imMessage.getFromUid(), imMessage.getFromName());
				}
			}
		}
	}

	@Override
	public void avatarLongClick(View clickView) {
		if (null != clickView.getTag() && (clickView.getTag() instanceof SessionAdapter.ViewHolder)) {
			IMMessage imMessage = ((SessionAdapter.ViewHolder) clickView.getTag()).imMessage;
			// Acts only in group sessions and only on other users' messages. A sender with an
			// empty name is skipped even though the mention uses the uid: for example, uid 123
			// appends "@123 " to the input panel.
			if (SessionCenter.getInstance().getCategory() == IMConstant.Message.CATEGORY_GROUP && imMessage.getFromUid() != MessageTransferManager.getInstance().getCurrentUid()) {
				SessionAdapter.ViewHolder holder = (SessionAdapter.ViewHolder) clickView.getTag();
				if (!TextUtils.isEmpty(holder.imMessage.getFromName())) {
					String atText = "@" + holder.imMessage.getFromUid() + " ";
                    SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                    if (sessionFragment != null) {
                        sessionFragment.sendPanelAppendText(atText);
                    }
				}
			}

		}
	}

	@Override
	public void onSendFailedBtnClick(View clickView) {
		if (null != clickView.getTag() && (clickView.getTag() instanceof SessionAdapter.ViewHolder)) {
			IMMessage imMessage = ((SessionAdapter.ViewHolder) clickView.getTag()).imMessage;
			// Resends the row's message through the session fragment; if no fragment is found at
			// R.id.list, nothing is sent.
			SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
			if (sessionFragment != null) {
				sessionFragment.sendMessage(imMessage, true);
			}
		}
	}


	/**
	 * Does nothing at this level.
	 */
	@Override
	public void onMsgClick(View clickView) {
	}

	@Override
	public void onMsgLongClick(View clickView) {
	}

	/**
	 * The view is held weakly so the pending vCard lookup does not keep a recycled or detached
	 * view alive; once it is collected, the result is dropped. Callers set the view's tag first;
	 * a result that arrives after the view was rebound to another message is dropped too.
	 */
	protected void dealSenderView(final BaseChatMsgView chatMsgView,final IMMessage message) {
		final WeakReference<BaseChatMsgView> reference = new WeakReference<>(chatMsgView);
		final Object tag = chatMsgView.getTag();

		MessageTransferManager.getInstance().getVCardByMessage(message, new OperationUICallback<UIInfo>() {
			@Override
			public void onResultOnUIThread(UIInfo info) {
				// A null result leaves the sender view unchanged. Status 3 replaces the name with
				// a fixed departed-user label before it is shown.
				if(info != null){
					if(info.status == 3){
						info.name = "此用户已离职";
					}
					BaseChatMsgView tmp = reference.get();
					// The tag check compares by identity, so a rebound view holding a new tag
					// object ignores this result even when it shows an equal message.
					if(tmp != null && tmp.getTag() == tag) {
						tmp.setSenderInfo(info.name, info.avatarUrl);
					}

				}
			}
		});
	}

}

/*
 * Feeds a chat message list to a list view and renders each message through a MessageFragment kept
 * for its message type. initFragments runs from the constructor. It creates one fragment from each
 * factory in MessageManager.MESSAGE_INTERACT_FRAGMENT_FACTORIES, records each type's position in
 * MessageManager.TYPE_INDEX, and adds any fragment whose tag, "MessageInteract:" plus the type, is
 * still free. getView finds the fragment by that tag, falls back to the unknown-message fragment,
 * and casts it according to the type. getItemViewType gives two view types per message type. The
 * scroll and voice methods forward to the video and audio fragments.
 */
package com.sankuai.xm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.view.ChatCalendarMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatCustomMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatEmotionMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatEventMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatGeneralMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLocationMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLongTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMultiLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPubNoticeMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatUnKnownMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.ui.messagefragment.CalendarMessageFragment;
import com.sankuai.xm.ui.messagefragment.CustomMessageFragment;
import com.sankuai.xm.ui.messagefragment.EmotionMessageFragment;
import com.sankuai.xm.ui.messagefragment.EventMessageFragment;
import com.sankuai.xm.ui.messagefragment.FileMessageFragment;
import com.sankuai.xm.ui.messagefragment.GeneralMessageFragment;
import com.sankuai.xm.ui.messagefragment.LocationMessageFragment;
import com.sankuai.xm.ui.messagefragment.MessageFragment;
import com.sankuai.xm.ui.messagefragment.MessageInteractFragmentFactory;
import com.sankuai.xm.ui.messagefragment.MessageManager;
import com.sankuai.xm.ui.messagefragment.MultiLinkMessageFragment;
import com.sankuai.xm.ui.messagefragment.PictureMessageFragment;
import com.sankuai.xm.ui.messagefragment.PubNoticeMessageFragment;
import com.sankuai.xm.ui.messagefragment.SingleLinkMessageFragment;
import com.sankuai.xm.ui.messagefragment.TextMessageFragment;
import com.sankuai.xm.ui.messagefragment.UnKnownMessageFragment;
import com.sankuai.xm.ui.messagefragment.VCardMessageFragment;
import com.sankuai.xm.ui.messagefragment.VideoMessageFragment;
import com.sankuai.xm.ui.messagefragment.VoiceMessageFragment;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.List;

public class SessionAdapter extends BaseAdapter {
    Context mContext = null;
    /**
     * Held by reference, not copied. onDeleteMessageRes removes from the caller's list itself, and
     * setMsgList swaps in another list without redrawing.
     */
    private List<IMMessage> mMsgList = null;
    private FragmentManager fm;
    public static final String FRAGMENT_TAG_PREFIX = "MessageInteract:";
    /**
     * The current user's uid, read once at construction; getItemViewType asks
     * MessageTransferManager again on each call instead.
     */
    private long myUid;

    /**
     * Base of the per-type holders below: each subclass adds the chat view for one kind of message
     * to the shared type, sender and message fields.
     */
    public static class ViewHolder {
        public int type = 0;
        public long sender = 0;
        public IMMessage imMessage;
    }

    public static class PicView extends ViewHolder {
        public ChatPictureMsgView chatPictureMsgView;
    }

    public static class CustomView extends ViewHolder {
        public ChatCustomMsgView chatCustomMsgView;
    }

    public static class PubNoticeView extends ViewHolder {
        public ChatPubNoticeMsgView chatPubNoticeMsgView;
    }

    public static class MultiLinkView extends ViewHolder {
        public ChatMultiLinkMsgView chatMultiLinkMsgView = null;
    }

    public static class FileView extends ViewHolder {
        public ChatLongTextMsgView chatLongTextMsgView = null;
        public ChatFileMsgView chatFileMsgView = null;
        public boolean isFile = true;
    }

    public static class VoiceView extends ViewHolder {
        public ChatVoiceMsgView chatVoiceMsgView;
    }

    public static class EmotionView extends ViewHolder {
        public ChatEmotionMsgView chatEmotionMsgView;
    }

    public static class VideoHolder extends ViewHolder {
        public ChatVideoMsgView chatVideoMsgView;
    }

    public static class TextMsgView extends ViewHolder {
        public ChatTextMsgView chatTextMsgView = null;
    }

    public static class SingleLinkView extends ViewHolder {
        public ChatSingleLinkMsgView chatSingleLinkMsgView = null;
        public ChatLinkMsgView chatLinkMsgView = null;
        public boolean isPubMsg;
    }

    public static class UNKnownMsgView extends ViewHolder {
        public ChatUnKnownMsgView chatUnKnownMsgView = null;
    }

    public static class GeneralMsgView extends ViewHolder {
        public ChatGeneralMsgView chatGeneralMsgView = null;
    }

    public static class CalendarView extends ViewHolder {
        public ChatCalendarMsgView chatCalendarMsgView;
    }

    public static class VCardView extends ViewHolder {
        public ChatVCardMsgView chatVCardMsgView = null;
    }

    public static class EventView extends ViewHolder {
        public ChatEventMsgView chatEventMsgView;
    }

    public static class GPSView extends ViewHolder {
        public ChatLocationMsgView chatLocationMsgView;
    }

    /**
     * fm must be set before initFragments, and the fragments must exist before the list first asks
     * for a view.
     */
    public SessionAdapter(Context context, List<IMMessage> msgList, FragmentManager fm) {
        this.mContext = context;
        this.mMsgList = msgList;
        this.fm = fm;
        this.myUid = MessageTransferManager.getInstance().getCurrentUid();
        initFragments();
    }

    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        // index counts only factories that yield a fragment, so a null from create leaves no gap:
        // factories giving A, null, B map A's type to 0 and B's type to 1.
        int index = 0;
        for (MessageInteractFragmentFactory factory : MessageManager.MESSAGE_INTERACT_FRAGMENT_FACTORIES) {
            // A new fragment is created for every factory even when one is already registered. In
            // that case it only supplies its type code and is not added, and the registered
            // fragment keeps serving getView.
            MessageFragment mf = factory.create();
            if (mf == null) continue;
            int msgType = mf.getMessageTypeCode();
            // TYPE_INDEX is static in MessageManager, so every adapter instance writes to the same
            // shared table.
            MessageManager.TYPE_INDEX.put(msgType, index);
            index++;
            String tag = makeFragmentTag(msgType);
            if (fm.findFragmentByTag(tag) == null) {
                ft.add(mf, tag);
            }
        }

        // Only a non-empty transaction is committed. Executing it at once lets getView find the
        // new fragments by tag right away.
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * For example, type 5 gives the tag "MessageInteract:5".
     */
    private String makeFragmentTag(int type) {
        return FRAGMENT_TAG_PREFIX + type;
    }

    public void setMsgList(List<IMMessage> msgList) {
        this.mMsgList = msgList;
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
        IMMessage imMessage = mMsgList.get(position);
        // The fragment is looked up by the message's type tag on every call rather than cached.
        Fragment fragment = fm.findFragmentByTag(makeFragmentTag(imMessage.getMsgType()));
        if (fragment == null) {
            // no fragment for this type: render it as an unknown message
            fragment = fm.findFragmentByTag(makeFragmentTag(IMConstant.Message.TYPE_UNKNOWN));
            // The copy replaces imMessage, so the switch and the fragment below work on an
            // UNKnownMessage built from the original message's data.
            UNKnownMessage tempMsg = new UNKnownMessage();
            tempMsg.copyFrom(imMessage);
            imMessage = tempMsg;
        }

        // Each case casts fragment to the class for that type, which holds as long as the fragment
        // registered under a type's tag reports that type code. A type with no case returns
        // convertView as it was passed in.
        switch (imMessage.getMsgType()) {
            case IMConstant.Message.TYPE_TEXT:
                convertView = ((TextMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_AUDIO:
                convertView = ((VoiceMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_VIDEO:
                convertView = ((VideoMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_IMAGE:
                convertView = ((PictureMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_LINK:
                convertView = ((SingleLinkMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_MULTI_LINK:
                convertView = ((MultiLinkMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_GPS:
                convertView = ((LocationMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_FILE:
                convertView = ((FileMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_NOTICE:
                convertView = ((PubNoticeMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_VCARD:
                convertView = ((VCardMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_CALENDAR:
                convertView = ((CalendarMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_EVENT:
                convertView = ((EventMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_UNKNOWN:
                convertView = ((UnKnownMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_GENERAL:
                convertView = ((GeneralMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_CUSTOM:
                convertView = ((CustomMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
            case IMConstant.Message.TYPE_EMOTION:
                convertView = ((EmotionMessageFragment) fragment).getContentView(this, convertView, position, imMessage);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to be below this count. With two slots
        // per message type, 16 types give 32, and the valid view types are 0 to 31.
        return MessageManager.getCount() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage imMessage = (IMMessage) getItem(position);
        // two view types per message type: sent by me and received
        int itemType = (MessageManager.getMessageShowingIndex(imMessage.getMsgType()) * 2);
        // The sender is compared with the uid fetched now, not with the myUid captured in the
        // constructor.
        if (imMessage.getFromUid() != MessageTransferManager.getInstance().getCurrentUid()) {
            ++itemType;
        }
        return itemType;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Searches by UUID, removes the first match and stops. Breaking right after the remove also
     * keeps the for-each loop from continuing over a list it just changed, which on an ArrayList
     * would throw ConcurrentModificationException. The list must be refreshed for the change to
     * show.
     */
    public void onDeleteMessageRes(String msgId) {
        for (IMMessage uiMessage : mMsgList) {
            if (uiMessage.getMsgUuid().equals(msgId)) {
                mMsgList.remove(uiMessage);
                break;
            }
        }
    }

    /**
     * Forwards the scroll-stop event to the video fragment that initFragments registered under the
     * TYPE_VIDEO tag.
     */
    public void onScrollStop() {
        Fragment fragment = fm.findFragmentByTag(makeFragmentTag(IMConstant.Message.TYPE_VIDEO));
        VideoMessageFragment vf = (VideoMessageFragment) fragment;
        vf.onScrollStop();
    }

    /**
     * Counterpart of onScrollStop: it sends the scroll-start event to the same video fragment.
     */
    public void onScrollStart() {
        Fragment fragment = fm.findFragmentByTag(makeFragmentTag(IMConstant.Message.TYPE_VIDEO));
        VideoMessageFragment videoMessageFragment = (VideoMessageFragment) fragment;
        videoMessageFragment.onScrollStart();
    }

    /**
     * Stops voice playback in the audio fragment first, then stops voicemail playback through
     * MessageTransferManager. The null and true arguments are passed to the fragment as given.
     */
    public void stopPlayVoice() {
        Fragment fragment = fm.findFragmentByTag(makeFragmentTag(IMConstant.Message.TYPE_AUDIO));
        VoiceMessageFragment vf = (VoiceMessageFragment) fragment;
        vf.stopPlayVoice(null, true);
        MessageTransferManager.getInstance().stopPlayVoiceMail();
    }

    public String parseVideoSize(int vid) {
        return "";
    }

    public String parseVideoDuration(int videoLength) {
        return "";
    }

    /**
     * Delegates to the picture fragment and returns null when no fragment is registered under the
     * TYPE_IMAGE tag, so callers must handle a null array.
     */
    public int[] parsePicSize(ImageMessage uiImageInfo) {
        Fragment fragment = fm.findFragmentByTag(makeFragmentTag(IMConstant.Message.TYPE_IMAGE));
        if (fragment == null) {
            return null;
        }
        PictureMessageFragment pf = (PictureMessageFragment) fragment;
        return pf.parsePicSize(uiImageInfo);
    }
}

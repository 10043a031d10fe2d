/*
 * Shows video messages as ChatVideoMsgView items that play inline in the chat list and download on
 * demand. getContentView picks a sent or received layout and starts fetching the screenshot if its
 * file is missing. It then binds the message and starts playback unless the list is scrolling. The
 * static scroll flag is shared by every instance: onScrollStart sets it and pauses the visible
 * videos, and onScrollStop clears it and restarts them, so the list's scroll handling should call
 * the two in pairs. A tap plays the video from the local media folder when the file already exists
 * and otherwise queues its download.
 */
package com.sankuai.xm.ui.messagefragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.ChatKitTransfer;
import com.sankuai.xm.video.VideoAgent;

import java.io.File;

/**
 * UI层默认消息内容的实现，若MessageFragment提供的消息显示方法不能满足用户需求，
 * 可以参考本类的实现，重新处理消息的显示方法及View的其它相关方法
 */

public class VideoMessageFragment extends MessageFragment implements MessageInterface {
    /**
     * Type code for video messages, returned by getMessageTypeCode and written into each view's
     * tag holder.
     */
    public static int TYPE = 3;
    /**
     * True between onScrollStart and onScrollStop; while it is set, newly bound views do not start
     * playing. Being static, it is shared by all instances of this fragment.
     */
    public static boolean scroll = false;

    public BaseAdapter adapter;

    /**
     * 消息类型对应的code，在同一个sessionIDer会话中，对应关系必须是一对一
     * 必须同时处理长按事件
     */
    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    /**
     * 根据消息内容的不同sytle的不同，获取不同的View
     * 处理收到的视频消息
     * 1、ChatVideoMsgView 默认视频消息的视图
     * 2、发送者id和Bg背景设置，需要统一使用dealSenderView 和dealMessageBase
     *
     * @param adapter
     * @param convertView 复用的View
     * @param position    消息在展示界面列表的位置
     * @param message     消息对象
     * @return 返回的View对应的消息对象
     */
    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage message) {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(message, null);
        long uid = MessageTransferManager.getInstance().getCurrentUid();

        int sytle;
        ChatVideoMsgView chatVideoMsgView;

        if (message.getFromUid() == uid) {
            //如果为发送消息
            sytle = 4;
        } else {
            //如果为收到的消息
            sytle = 0;
        }
        // A recycled video view is reused only if it has the same style: 4 for own messages, 0 for
        // received ones.
        if (convertView instanceof ChatVideoMsgView && sytle == ((ChatVideoMsgView) convertView).style) {
            chatVideoMsgView = (ChatVideoMsgView) convertView;
        } else {
            chatVideoMsgView = new ChatVideoMsgView(getActivity(), sytle);
        }
        final VideoMessage uiVideoInfo = (VideoMessage) message;
        // getScreenshotPath must not return null here, because the File constructor throws on a
        // null path.
        File fileImg = new File(uiVideoInfo.getScreenshotPath());

        if (!fileImg.exists()) {
            String url = uiVideoInfo.getScreenshotUrl();
            //如果不存在的话我们去下载
            if (!TextUtils.isEmpty(url)) {
                // The download target is the video media folder plus a cache file name derived
                // from the URL, the same naming scheme onMsgClick uses for the video file.
                String path = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_VIDEO), FileUtils.getCacheFileName(url));
                IMClient.getInstance().addDownload(uiVideoInfo, url, path, 5);
            }
        }
        chatVideoMsgView.setMessage(chatKitMessage);
        dealMessageBase(chatVideoMsgView, message.getFromUid() == uid);
        dealTime(chatVideoMsgView, message, position, adapter);
        // Auto-play is skipped during a scroll; onScrollStop later starts any visible view that
        // was left idle.
        if (!scroll) {
            chatVideoMsgView.startPlay();
        }
        SessionAdapter.VideoHolder holder = new SessionAdapter.VideoHolder();
        holder.chatVideoMsgView = chatVideoMsgView;
        holder.imMessage = message;
        holder.type = TYPE;
        // The click handlers read this tag back to find the message and cast it to VideoMessage.
        chatVideoMsgView.setTag(holder);
        dealSenderView(chatVideoMsgView, message);
        return chatVideoMsgView;
    }


    /**
     * 消息项点击事件处理，回调传入当前消息所在view对象，需要实现消息为何种类型
     * 若不同消息类型的点击有不同处理，请处理分支
     * 若各种消息类型的点击处理相同，则不需要处理分支
     */
    @Override
    public void onMsgClick(View view) {
        if (view instanceof ChatVideoMsgView) {

            SessionAdapter.ViewHolder viewHolderTag = (SessionAdapter.ViewHolder) view.getTag();
            IMMessage message = viewHolderTag.imMessage;
            final VideoMessage uiVideoInfo = (VideoMessage) message;
            String url = uiVideoInfo.getUrl();
            // The local path is rebuilt from the video URL the same way on every tap, so a
            // finished download is found here on the next tap.
            String path = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_VIDEO), FileUtils.getCacheFileName(url));
            File file = new File(path);
            //如果存在的话直接就播放了
            if (file.exists()) {
                VideoAgent.getInstance().playLocalVideo(getActivity(), file.getAbsolutePath(), "", null);
            } else {
                //如果不存在的话我们去下载
                ((ChatVideoMsgView) view).setProgress(0);
                IMClient.getInstance().addDownload(uiVideoInfo, url, path, 5);
            }
        }
    }

    /**
     * 消息长按事件处理，回调传入当前消息所在view对象，需要实现消息为何种类型
     * 若不同消息类型对应的长按有不同处理，请处理分支
     * 若各种消息类型的长按处理相同，则不需要处理分支
     */
    @Override
    public void onMsgLongClick(View view) {
        if (view instanceof ChatVideoMsgView) {
            SessionAdapter.ViewHolder viewHolderTag = (SessionAdapter.ViewHolder) view.getTag();
            IMMessage message = viewHolderTag.imMessage;
            msgLongClick(message, TYPE);
        }
    }


    /**
     * Needs the fragment attached to an activity, since getActivity is dereferenced. If no
     * android.R.id.list view exists, it returns right after clearing the flag.
     */
    public void onScrollStop() {
        scroll = false;
        ListView listView = (ListView) getActivity().findViewById(android.R.id.list);
        if (listView == null) return;
        int visibleCount = listView.getChildCount();

        // Only the list's current children, the visible rows, are visited, and only those that are
        // themselves ChatVideoMsgView, as the views returned by getContentView are.
        for (int i = 0; i < visibleCount; i++) {

            View view = listView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof ChatVideoMsgView) {

                ChatVideoMsgView msgImageView = ((ChatVideoMsgView) view);
                if (!msgImageView.isPlaying()) {
                    msgImageView.startPlay();
                }

            }
        }

    }


    /**
     * Sets the flag before touching any view, so rows bound during the scroll stay paused. It then
     * pauses each visible video that is currently playing.
     */
    public void onScrollStart() {
        scroll = true;
        ListView listView = (ListView) getActivity().findViewById(android.R.id.list);
        if (listView == null) return;
        int visibleCount = listView.getChildCount();

        for (int i = 0; i < visibleCount; i++) {

            View view = listView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof ChatVideoMsgView) {

                ChatVideoMsgView msgVideoView = ((ChatVideoMsgView) view);
                if (msgVideoView.isPlaying()) {
                    msgVideoView.pausePlay();
                }
            }
        }

    }
}

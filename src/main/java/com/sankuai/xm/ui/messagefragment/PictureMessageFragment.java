/*
 * Builds the chat-list row for image messages and handles taps and long presses on it.
 * getContentView converts the IMMessage for the chat kit and reuses the recycled
 * ChatPictureMsgView only when its bubble style matches the sender side. It then calls
 * handleImageSize, which looks for a cached local image, queues downloads for what is missing, and
 * sizes the view through parsePicSize. A SessionAdapter.PicView holding the message is set as the
 * view tag, and onMsgClick and onMsgLongClick later read the message back from that tag. A tap
 * goes first to a listener registered for the message's channel and, if that does not consume it,
 * opens ShowLargeImageActivity for the message uuid.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.photo.ShowLargeImageActivity;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.ChatKitTransfer;

import java.io.File;

public class PictureMessageFragment extends MessageFragment implements MessageInterface {

    /**
     * Message type code this fragment renders; getMessageTypeCode returns it, it is written into
     * each row tag, and it is passed to msgLongClick.
     */
    public static int TYPE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage messageInfo) {
        ChatKitMessage chatKitMessage = ChatKitTransfer.uiMessageToChatKitMessage(messageInfo, null);
        int currStyle;
        // Style 4 is used for messages sent by the current user and 0 for everyone else. A
        // recycled view is kept only when its style matches, so a row that showed an incoming
        // image is rebuilt before it shows an outgoing one.
        if (messageInfo.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) {
            currStyle = 4;
        } else {
            currStyle = 0;
        }
        ChatPictureMsgView chatPictureMsgView;
        if (convertView instanceof ChatPictureMsgView) {
            chatPictureMsgView = (ChatPictureMsgView) convertView;
            if (currStyle != chatPictureMsgView.style) {
                chatPictureMsgView = new ChatPictureMsgView(getActivity(), currStyle);
            }
        } else {
            chatPictureMsgView = new ChatPictureMsgView(getActivity(), currStyle);
        }

        // The message is bound first; error state, time, image and sender handling are then
        // applied to the same view.
        chatPictureMsgView.setMessage(chatKitMessage);
        //处理出错样式等
        dealMessageBase(chatPictureMsgView, messageInfo.getFromUid() == MessageTransferManager.getInstance().getCurrentUid());
        dealTime(chatPictureMsgView, messageInfo, position, adapter);
        // handleImageSize sets a path and size only when it finds a cached file; otherwise it only
        // queues downloads.
        handleImageSize(messageInfo, chatPictureMsgView);
        // A fresh tag is built on every bind, so it always points at the message now shown; both
        // click handlers read imMessage from it.
        SessionAdapter.PicView imgVh = new SessionAdapter.PicView();
        imgVh.chatPictureMsgView = chatPictureMsgView;
        imgVh.imMessage = messageInfo;
        imgVh.type = TYPE;
        chatPictureMsgView.setTag(imgVh);
        dealSenderView(chatPictureMsgView, messageInfo);

        return chatPictureMsgView;
    }

    /**
     * Callers must pass an ImageMessage, as the cast fails otherwise. GIFs are shown from the full
     * file (normal-URL cache, then the origin-URL media file), with the thumbnail shown meanwhile;
     * other images use only the thumbnail.
     */
    private void handleImageSize(IMMessage message, ChatPictureMsgView chatPictureMsgView) {
        ImageMessage imageMessage = (ImageMessage)message;
        // The type check ignores case, so "GIF" and "gif" both take this branch; an empty or null
        // type takes the non-GIF branch.
        if (!TextUtils.isEmpty(imageMessage.getType()) && TextUtils.equals(imageMessage.getType().toLowerCase(), "gif")) {//gif
            String originImageUrl = imageMessage.getNormalUrl();
            // Without a normal URL a GIF gets neither a path nor a size, not even from a cached
            // thumbnail.
            if(TextUtils.isEmpty(originImageUrl)){
                return;
            }
            // The expected cache location is the image media folder plus a file name derived from
            // the normal URL; the download below writes to this same path, so a later bind finds
            // the file here.
            String originImageFile = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_IMAGE), FileUtils.getCacheFileName(originImageUrl));
            File picFile = new File(originImageFile);
            if(!picFile.exists()){
                // Falls back to the media file IMClient associates with the origin URL.
                picFile = IMClient.getInstance().getMediaMessageFile(message.getMsgType(), imageMessage.getOriginUrl());
            }
            if (picFile.exists()){
                chatPictureMsgView.setPicPath(picFile.getPath());
            }else{
                // The full GIF is queued for download to the cache path, and the cached thumbnail,
                // if present, is shown while it loads.
                IMClient.getInstance().addDownload(imageMessage, originImageUrl, originImageFile, 2);
                picFile = new File(imageMessage.getThumbnailPath());
                if(picFile.exists()){
                    chatPictureMsgView.setPicPath(picFile.getPath());
                } else{
                    // With no thumbnail on disk either, the thumbnail is queued too, to a path
                    // derived from its own URL.
                    originImageUrl = imageMessage.getThumbnailUrl();
                    if (!TextUtils.isEmpty(originImageUrl)) {
                        originImageFile = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_IMAGE), FileUtils.getCacheFileName(originImageUrl));
                        IMClient.getInstance().addDownload(imageMessage, originImageUrl, originImageFile, 2);
                    }
                }
            }
            // picFile is now either the full GIF or the thumbnail; the size is set only when one
            // of them exists.
            if(picFile.exists()){
                chatPictureMsgView.setPicSize(parsePicSize(imageMessage));
            }
        } else {//not gif
            // If the thumbnail URL is empty nothing is set or queued; otherwise a cached thumbnail
            // sets path and size together, or a download is queued and the view is left as is.
            String thumbUrl = imageMessage.getThumbnailUrl();
            if (!TextUtils.isEmpty(thumbUrl)) {
                String thumbPath = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_IMAGE), FileUtils.getCacheFileName(thumbUrl));
                File imgFile = new File(thumbPath);
                if (imgFile.exists()) {
                    chatPictureMsgView.setPicPath(imgFile.getPath());
                    chatPictureMsgView.setPicSize(parsePicSize(imageMessage));
                } else {
                    IMClient.getInstance().addDownload(imageMessage, thumbUrl, thumbPath, 2);
                }
            }
        }
    }

    /**
     * 内容点击
     */
    @Override
    public void onMsgClick(View view) {
        // The tag is the holder set in getContentView; its message supplies the channel for the
        // listener lookup.
        if (view instanceof ChatPictureMsgView) {
            SessionAdapter.ViewHolder viewHolder = (SessionAdapter.ViewHolder) view.getTag();
            IMMessage messageInfo = viewHolder.imMessage;
            //外部是否处理消息点击事件
            boolean hasClickHandled = false;
            MessageClickListener listener =  ActionManager.getInstance().getMessageClickListeners(messageInfo.getChannel());
            if(listener != null){
                // A listener returning true consumes the tap and suppresses the built-in preview.
                hasClickHandled = listener.onClick(view.getContext(), messageInfo);
            }
            if(!hasClickHandled){
                // The preview opens only when the activity hosts a SessionFragment at R.id.list;
                // the screen receives the message uuid under the "uuid" extra.
                SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
                if (sessionFragment != null ) {
                    Intent intent = new Intent(getActivity(), ShowLargeImageActivity.class);
                    intent.putExtra("uuid", messageInfo.getMsgUuid());
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * 内容长按
     */
    @Override
    public void onMsgLongClick(View view) {
        if (view instanceof ChatPictureMsgView) {
            IMMessage imMessage = ((SessionAdapter.ViewHolder) view.getTag()).imMessage;
            // The long press hands the tagged message and this fragment's type code to
            // msgLongClick.
            msgLongClick(imMessage,TYPE);
        }
    }


    /**
     * Returns {width, height} in pixels. Starts from the thumbnail dimensions, each defaulting to
     * 100 when not positive, then prefers the "w" and "h" query values of the first of the
     * thumbnail, normal and origin URLs whose text contains both "w=" and "&h=". Only that first
     * matching URL is parsed; later URLs are not tried.
     */
    public int[] parsePicSize(ImageMessage imageMessage) {
        int[] picSize = new int[2];
        picSize[0] = (imageMessage.getThumbnailWidth() > 0 ? imageMessage.getThumbnailWidth() : 100);
        picSize[1] = (imageMessage.getThumbnailHeight() > 0 ? imageMessage.getThumbnailHeight() : 100);
        Uri thumbnailUri = null ;
        if(imageMessage.getThumbnailUrl() != null && imageMessage.getThumbnailUrl().contains("w=") && imageMessage.getThumbnailUrl().contains("&h=")){
            thumbnailUri =  Uri.parse(imageMessage.getThumbnailUrl()) ;
        }else if(imageMessage.getNormalUrl() != null && imageMessage.getNormalUrl().contains("w=") && imageMessage.getNormalUrl().contains("&h=")){
            thumbnailUri = Uri.parse(imageMessage.getNormalUrl()) ;
        }else if(imageMessage.getOriginUrl() != null && imageMessage.getOriginUrl().contains("w=") && imageMessage.getOriginUrl().contains("&h=")){
            thumbnailUri = Uri.parse(imageMessage.getOriginUrl()) ;
        }
        if(thumbnailUri != null){
            String width = thumbnailUri.getQueryParameter("w");
            String height = thumbnailUri.getQueryParameter("h");
            // If either parameter is absent, the earlier dimensions stay. Values are parsed as
            // floats and truncated, so "120.5" gives 120. A non-numeric value leaves the earlier
            // dimensions.
            if(width != null && height != null){
                try {
                    picSize = new  int[]{(int)Float.parseFloat(width),(int)Float.parseFloat(height)};
                } catch (NumberFormatException e) {
                    // keep the earlier dimensions
                }
            }
        }
        // If either side exceeds 150, the longer side becomes 150 and the other keeps the aspect
        // ratio, truncated. Example: 300x200 gives 150 and 150/300*200 = 100; 100x400 gives 37
        // (37.5 truncated) and 150; 200x200 gives 150x150. Sizes of 150 or less are left
        // unchanged.
        if(picSize[0] > 150 || picSize[1] > 150){
            int tmpWidth = picSize[0];
            int tmpHeight = picSize[1];
            if(picSize[0] == picSize[1]){
                picSize[0] = picSize [1] = 150;
            }else if(picSize[0] > picSize[1]){
                picSize[0] = 150;
                picSize[1] = (int)(150.0f / tmpWidth * tmpHeight);
            }
            else{
                picSize[1] = 150;
                picSize[0] = (int)(150.0f / tmpHeight * tmpWidth) ;
            }
        }
        // The sizes above are treated as dp and converted to pixels for the activity's screen
        // density.
        picSize[0] = UiUtils.dp2px(getActivity(), picSize[0]);//picSize dp2px
        picSize[1] = UiUtils.dp2px(getActivity(), picSize[1]);//picSize dp2px
        return picSize;
    }
}

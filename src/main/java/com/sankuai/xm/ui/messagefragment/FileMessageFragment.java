/*
 * Renders messages whose type code is 8 either as a long-text view or as a file card, chosen from
 * the message's extension JSON. A "style" of "text" selects ChatLongTextMsgView; an empty
 * extension, malformed JSON or any other style selects ChatFileMsgView. Both kinds share a
 * SessionAdapter.FileView tag, whose isFile flag and single non-null view field record which one
 * was used. A click first goes to the channel's MessageClickListener. If that listener does not
 * consume it, the fragment may queue a download for uncached long text and then opens
 * FileDownloadActivity with the file's details.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLongTextMsgView;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.activity.FileDownloadActivity;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.provider.TextLongMsgProvider;
import com.sankuai.xm.ui.util.ChatKitTransfer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessageFragment extends MessageFragment implements MessageInterface {

    public static int TYPE = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMessageTypeCode() {

        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View convertView, int position, IMMessage msg) {
        ChatKitMessage message = ChatKitTransfer.uiMessageToChatKitMessage(msg, null);
        BaseChatMsgView msgView = null;
        // The holder is filled in one of the two branches below and then tagged onto whichever
        // view was chosen.
        SessionAdapter.FileView fileView = new SessionAdapter.FileView();
        if (!TextUtils.isEmpty(msg.getExtension())) {
            try {
                JSONObject extJson = new JSONObject(msg.getExtension());
                // Only the exact string "text" under the key "style" selects the long-text layout.
                // For example, {"style":"text"} gives long text, while {} or {"style":"file"}
                // gives the file card.
                if (extJson.has("style") && ((String) extJson.get("style")).equals("text")) {
                    msgView = getLongTextView(convertView, message, msg);
                    fileView.chatLongTextMsgView = (ChatLongTextMsgView) msgView;
                    fileView.chatFileMsgView = null;
                    fileView.isFile = false;
                }
            } catch (JSONException e) {
                // A malformed extension is only logged. msgView stays null, so the file card below
                // is used.
                e.printStackTrace();
            }
        }
        // After the text branch, isFile is false and msgView is non-null, so this is skipped.
        // Without that branch, msgView is null and the file card is built.
        if (fileView.isFile || msgView == null) {
            msgView = getFileView(convertView, message, msg);
            fileView.chatLongTextMsgView = null;
            fileView.chatFileMsgView = (ChatFileMsgView) msgView;
            fileView.isFile = true;
        }


        dealMessageBase(msgView, msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid());
        dealTime(msgView, msg, position, adapter);

        fileView.imMessage = msg;
        fileView.type = TYPE;
        msgView.setTag(fileView);
        dealSenderView(msgView, msg);
        return msgView;
    }

    /**
     * Own messages get the right style and others the left. A recycled ChatLongTextMsgView is kept
     * only if its style matches. Content is applied with setMessage rather than bindView.
     */
    private BaseChatMsgView getLongTextView(View convertView, ChatKitMessage message, IMMessage msg) {
        int style;
        if (msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) {
            style = BaseChatMsgView.CHAT_MSG_STYLE_RIGHT;
        } else {
            style = BaseChatMsgView.CHAT_MSG_STYLE_LEFT;
        }
        ChatLongTextMsgView chatTextMsgView;
        if (!(convertView instanceof ChatLongTextMsgView) ||
                style != ((ChatLongTextMsgView) convertView).style) {
            // A new view's provider comes from the channel template lookup in
            // getNewChatLongMsgView.
            chatTextMsgView = getNewChatLongMsgView(message, MessageTransferManager.getInstance().getCurrentUid());
        } else {
            chatTextMsgView = (ChatLongTextMsgView) convertView;
        }
        chatTextMsgView.setMessage(message);
        return chatTextMsgView;
    }

    /**
     * Looks up the template by session channel (0 when there is no session) and TYPE, falling back
     * to TextLongMsgProvider.
     */
    private ChatLongTextMsgView getNewChatLongMsgView(ChatKitMessage message, long uid) {
        short chatType;
        if (SessionCenter.getInstance().getSessionId() == null) {
            chatType = 0;
        } else {
            chatType = SessionCenter.getInstance().getSessionId().getChannel();
        }
        ChatLongTextMsgView chatTextMsgView;
        if (IMKit.getInstance().getMessageTemplate(chatType, TYPE) != null) {
            chatTextMsgView = new ChatLongTextMsgView(getActivity(), message, uid
                    , IMKit.getInstance().getMessageTemplate(chatType, TYPE));
        } else {
            chatTextMsgView = new ChatLongTextMsgView(getActivity(), message, uid
                    , new TextLongMsgProvider());
        }
        return chatTextMsgView;
    }

    private BaseChatMsgView getFileView(View convertView, ChatKitMessage message, IMMessage msg) {
        int style;
        if (msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) {
            style = BaseChatMsgView.CHAT_MSG_STYLE_RIGHT;
        } else {
            style = BaseChatMsgView.CHAT_MSG_STYLE_LEFT;
        }
        ChatFileMsgView chatFileMsgView;
        if (!(convertView instanceof ChatFileMsgView) ||
                style != ((ChatFileMsgView) convertView).style) {
            // File cards are built from the activity and side style alone, with no provider or
            // template lookup.
            chatFileMsgView = new ChatFileMsgView(getActivity(), style);
        } else {
            chatFileMsgView = (ChatFileMsgView) convertView;
        }
        chatFileMsgView.setMessage(message);
        return chatFileMsgView;
    }

    @Override
    public void onMsgLongClick(View msgContainer) {
        if (msgContainer instanceof ChatFileMsgView || msgContainer instanceof ChatLongTextMsgView) {
            // The tag set in getContentView is read back here through the
            // SessionAdapter.ViewHolder type to get the message.
            IMMessage msg = ((SessionAdapter.ViewHolder) msgContainer.getTag()).imMessage;
            msgLongClick(msg, TYPE);
        }
    }

    @Override
    public void onMsgClick(View msgContainer) {
        if (msgContainer instanceof ChatFileMsgView || msgContainer instanceof ChatLongTextMsgView) {
            IMMessage msg = ((SessionAdapter.ViewHolder) msgContainer.getTag()).imMessage;
            // The listener is looked up per message channel. If it returns true, the default
            // handling below is skipped.
            MessageClickListener clickListener = ActionManager.getInstance().getMessageClickListeners(msg.getChannel());
            boolean isInterrupted = false;
            if (clickListener != null) {
                isInterrupted = clickListener.onClick(getActivity(), msg);
            }
            if (!isInterrupted) {
                // From here on the message is handled as a FileMessage for its url, name, size and
                // token.
                FileMessage fileMsg = (FileMessage) msg;
                boolean isText = false;
                if (!TextUtils.isEmpty(msg.getExtension())) {
                    try {
                        JSONObject extJson = new JSONObject(msg.getExtension());
                        if (extJson.has("style") && ((String) extJson.get("style")).equals("text")) {
                            isText = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String url = fileMsg.getUrl();
                // The cache location joins the media folder for TYPE_FILE with a cache file name
                // derived from the url.
                String path = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_FILE), FileUtils.getCacheFileName(url));
                File file = new File(path);
                // Only long-text messages whose cache file is missing queue a download here. File
                // cards pass their details to the activity instead.
                if (isText && !file.exists()) {
                    IMClient.getInstance().addDownload(fileMsg, url, path, 3);
                }
                Intent downLoadIntent = new Intent(getActivity(), FileDownloadActivity.class);
                // The activity gets the message's own path, not the cache path built above, along
                // with the isLongText flag and the remaining file fields.
                downLoadIntent.putExtra("filePath", fileMsg.getPath());
                downLoadIntent.putExtra("isLongText", isText);
                downLoadIntent.putExtra("name", fileMsg.getName());
                downLoadIntent.putExtra("size", fileMsg.getSize());
                downLoadIntent.putExtra("url", fileMsg.getUrl());
                downLoadIntent.putExtra("token", fileMsg.getToken());
                startActivity(downLoadIntent);
            }
        }
    }
}

/*
 * Renders a long text message that is sent as a file, as a preview card with an excerpt, a count
 * of hidden characters and an underlined prompt to see everything. bindView sets the background
 * and padding by style, then parses the message's JSON extension and fills the card only when its
 * "style" is "text". On a tap, the channel's click listener from ActionManager gets the first
 * chance. If the listener does not consume the click and the message is a FileMessage, the same
 * "style" check decides whether it is long text. In that case a download into the media folder
 * starts when no cached copy exists, and then FileDownloadActivity opens. newView and bindView
 * both write the shared textHolder field.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitFileInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.widget.LinkTextView;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.activity.FileDownloadActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TextLongMsgProvider extends BaseMsgProvider {

    private LongTextHolder textHolder;

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object message, long context) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chat_long_text_content);
        IMMessage msg = (IMMessage) message;
        // When the sender uid equals the passed id the position is 4; otherwise it is 0.
        if (msg.getFromUid() == context) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int style) {
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chat_long_text_content, viewGroup, false);
        // The new holder is stored as the view tag, which is what bindView reads later.
        textHolder = new LongTextHolder();
        textHolder.tvMore = (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_long_text_more);
        textHolder.tvLink = (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_long_text_link);
        textHolder.tvDescribe = (LinkTextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_long_text_describe);
        view.setTag(textHolder);
        return view;
    }

    @Override
    public void bindView(View v, int style, Object message) {
        ChatKitMessage msg = (ChatKitMessage) message;
        // The holder is read again from the view's own tag, because the shared field may still
        // point at another view's holder.
        textHolder = (LongTextHolder) v.getTag();
        if (textHolder == null) {
            return;
        }

        // Style 0 puts the corner padding on the left edge, and any other style puts it on the
        // right edge. The other three sides get the normal padding.
        int paddingResNormal = v.getContext().getResources().getDimensionPixelOffset(com.sankuai.xm.chatkit.R.dimen.xmui_chat_msg_content_padding);
        int paddingResSpecial = v.getContext().getResources().getDimensionPixelOffset(com.sankuai.xm.chatkit.R.dimen.xmui_chat_msg_content_padding_corner);
        switch (style) {
            case 0:
                v.setBackgroundResource(com.sankuai.xm.chatkit.R.drawable.xmui_selector_chat_long_text_msg_bg_left);
                v.setPadding(paddingResSpecial, paddingResNormal, paddingResNormal, paddingResNormal);
                break;
            default:
                v.setBackgroundResource(com.sankuai.xm.chatkit.R.drawable.xmui_selector_chat_long_text_msg_bg_right);
                v.setPadding(paddingResNormal, paddingResNormal, paddingResSpecial, paddingResNormal);
                break;
        }

        // Only a ChatKitFileInfo body with a non-empty extension fills the card. In every other
        // case the three text views are left as they are.
        if (null != msg && msg.body instanceof ChatKitFileInfo) {
            if (!TextUtils.isEmpty(msg.extension)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.extension);
                    // Casting get("style") to String throws if the value is another JSON type.
                    // That case, like a malformed extension, is caught below and only logged. For
                    // example, {"style":"text","length":120} sets the count line to "还有120个字没有显示".
                    if (jsonObject.has("style") && ((String) jsonObject.get("style")).equals("text")) {
                        if (jsonObject.has("description")) {
                            textHolder.tvDescribe.setText((String) jsonObject.get("description"));
                        }

                        if (jsonObject.has("length")) {
                            textHolder.tvMore.setText("还有" + jsonObject.get("length") + "个字没有显示");
                        }

                        // Html.fromHtml turns the u tag into an underline span, so the prompt
                        // shows as underlined text.
                        textHolder.tvLink.setText(Html.fromHtml("<u>点击查看全部内容</u>"));
                    }

                } catch (Exception e) {
                    UILog.e("ChatLongTextMsgView.dealView,parse message.extension ex,ex=" + e.toString());
                }
            }

        }
    }

    class LongTextHolder {
        TextView tvMore;
        TextView tvLink;
        TextView tvDescribe;

    }

    @Override
    public void onMsgClick(View v, Object message) {

        if (null != v) {
            boolean hasConsumed = false;
            IMMessage msg = (IMMessage) message;
            // Each channel can register its own click listener. A true return from it skips all of
            // the default handling below.
            MessageClickListener listener = ActionManager.getInstance().getMessageClickListeners(msg.getChannel());
            if (listener != null) {
                hasConsumed = listener.onClick(v.getContext(), msg);
            }
            if (!hasConsumed) {
                boolean isLongText = false;
                // A message that is not a FileMessage, and that no listener consumed, leads to no
                // action.
                if (msg instanceof FileMessage) {
                    FileMessage fileMsg = (FileMessage) msg;
                    try {
                        // On a parse error isLongText stays false, and the file is opened as an
                        // ordinary download.
                        JSONObject jsonObject = new JSONObject(msg.getExtension());
                        if (jsonObject.has("style")) {
                            if (((String) jsonObject.get("style")).equals("text")) {
                                isLongText = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String url = fileMsg.getUrl();
                    // The cache path is the file-message media folder plus a name derived from the
                    // URL, and checking whether that file exists serves as the cache check.
                    String destPath = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_FILE),
                            FileUtils.getCacheFileName(url));
                    File file = new File(destPath);

                    // 本地尚无缓存时先下载长文本
                    if (isLongText && !file.exists()) {
                        // Ordinary files are not fetched here. The activity gets their url and
                        // token along with the other extras.
                        IMClient.getInstance().addDownload(fileMsg, url, destPath, 3);
                    }

                    // The activity opens whether or not a download was started, and it receives
                    // the isLongText flag with the file details.
                    if (v.getContext() != null) {
                        Intent intent = new Intent(v.getContext(), FileDownloadActivity.class);
                        intent.putExtra("filePath", fileMsg.getPath());
                        intent.putExtra("isLongText", isLongText);
                        intent.putExtra("name", fileMsg.getName());
                        intent.putExtra("size", fileMsg.getSize());
                        intent.putExtra("url", fileMsg.getUrl());
                        intent.putExtra("token", fileMsg.getToken());
                        v.getContext().startActivity(intent);
                    }

                }
            }

        }

    }
}

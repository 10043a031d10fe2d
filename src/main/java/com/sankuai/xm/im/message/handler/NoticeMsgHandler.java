/*
 * Treats the message as media. Download only stores a local cache path for its image and sets the
 * file state to FILE_STATE_DOWNLOAD.
 */
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.file.util.FileUtil;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;

/**
 * Des：通知消息
 */
public class NoticeMsgHandler extends AbstractMediaMsgHandler {

    public NoticeMsgHandler(MessageProcessor processor) {
        super(processor);
    }

    @Override
    public void handleDownload(IMMessage msg) {
        // Throws ClassCastException for any message that is not a NoticeMessage.
        NoticeMessage noticeMessage = (NoticeMessage)msg;

        // Joins the media folder for this message type with a cache file name built from the image
        // value.
        String filePath = FileUtil.makePath(IMClient.getInstance().getMediaFolder(msg.getMsgType()), FileUtils.getCacheFileName(noticeMessage.getImage()));
        noticeMessage.setPath(filePath);

        msg.setFileStatus(IMConstant.Message.FILE_STATE_DOWNLOAD);
    }
}

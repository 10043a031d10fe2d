/*
 * Fills the send fields of an outgoing message and holds the MessageProcessor that subclasses
 * share. prepare gives each call a fresh random UUID, then fills app ids, chat id and channel from
 * the message and the client. It returns 0, or 10007 when no user is logged in.
 */
package com.sankuai.xm.im.message.handler;

import android.text.TextUtils;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.UUID;

public abstract class AbstractMsgHandler implements IMsgHandler{

    protected MessageProcessor mProcessor;

    public AbstractMsgHandler(MessageProcessor processor){
        mProcessor = processor;
    }

    public int prepare(IMMessage msg){
        int msgStatus = 0;
        //设置以下基本信息
        msg.setMsgId(0);

        msg.setMsgUuid(getUuid());

        if (msg.getFromAppId() == 0){
            msg.setFromAppId(IMClient.getInstance().getAppId());
        }

        // Public-category messages keep a zero peer app id.
        if (msg.getPeerAppId() == 0 && msg.getCategory() != IMConstant.Message.CATEGORY_PUB){
            msg.setPeerAppId(IMClient.getInstance().getAppId());
        }

        // Runs after the peer fill, so it copies the peer id that may have just been set.
        if (msg.getToAppId() == 0){
            msg.setToAppId(msg.getPeerAppId());
        }

        // Runs after the defaults, so for this category both ids always end at 0.
        if (msg.getCategory() == IMConstant.Message.CATEGORY_KF_CUSTOM){
            msg.setToAppId((short)0);
            msg.setPeerAppId((short)0);
        }

        // An unset chat id falls back to the recipient uid.
        if (msg.getChatId() == 0){
            msg.setChatId(msg.getToUid());
        }

        msg.setChannel(MessageUtils.getSuitableChannel(msg.getChannel(), msg.getCategory()));

        // Without a uid, the fields above are still changed, but sender, state and direction are
        // left unset.
        if (IMClient.getInstance().getUid() != 0){
            msg.setFromUid(IMClient.getInstance().getUid());
            if (TextUtils.isEmpty(msg.getFromName())){
                msg.setFromName(IMClient.getInstance().getNickName());
            }
            msg.setCts(IMClient.getInstance().getLastCts());
            msg.setMsgStatus(IMConstant.Message.STATE_SENDING);
            msg.setFileStatus(IMConstant.Message.FILE_STATE_UPLOAD_SUCCESS);
            msg.setDirection(IMConstant.Message.DIRECTION_OUT);
        }else{
            // not logged in
            msgStatus = 10007;
        }
        return msgStatus;
    }


    //获取消息uuid
    private String getUuid(){
        return UUID.randomUUID().toString();
    }
}

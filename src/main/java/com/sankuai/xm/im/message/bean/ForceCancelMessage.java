/*
 * Message whose only content is its force-cancel type, set on construction.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 强制撤回消息
 *
 */
public class ForceCancelMessage extends IMMessage {
    public ForceCancelMessage(){
        setMsgType(IMConstant.Message.TYPE_FORCE_CANCEL);
    }
}

package com.sankuai.xm.im.message.bean;

/**
 * 强制撤回消息
 *
 */
public class ForceCancelMessage extends IMMessage {
    public ForceCancelMessage(){
        // Message type -100 marks a forced recall.
        setMsgType(-100);
    }
}

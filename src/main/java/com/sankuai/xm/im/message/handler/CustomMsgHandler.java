/*
 * Adds only a constructor and uses the inherited prepare step as is.
 */
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.MessageProcessor;

/**
 * Des：组件化消息
 */
public class CustomMsgHandler extends AbstractMsgHandler {

    public CustomMsgHandler(MessageProcessor processor) {
        super(processor);
    }
}

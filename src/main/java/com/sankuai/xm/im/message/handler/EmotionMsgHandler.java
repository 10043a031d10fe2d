/*
 * Adds only a constructor and uses the inherited prepare step as is.
 */
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.MessageProcessor;

/**
 * Des：表情
 */
public class EmotionMsgHandler extends AbstractMsgHandler {

    public EmotionMsgHandler(MessageProcessor processor) {
        super(processor);
    }
}

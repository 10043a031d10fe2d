/*
 * Adds only a constructor and uses the inherited prepare step as is.
 */
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.MessageProcessor;

public class MultiLinkMsgHandler extends AbstractMsgHandler {


    public MultiLinkMsgHandler(MessageProcessor processor) {
        super(processor);
    }
}

/*
 * Adds only a constructor and uses the base class prepare unchanged.
 */
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.MessageProcessor;

public class GeneralMsgHandler extends AbstractMsgHandler {

    public GeneralMsgHandler(MessageProcessor processor) {
        super(processor);
    }
}

/*
 * Adds only a constructor and uses the base class prepare unchanged.
 */
package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.MessageProcessor;

public class GPSMsgHandler extends AbstractMsgHandler {

    public GPSMsgHandler(MessageProcessor processor) {
        super(processor);
    }
}

package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.model.BaseMessage;

/**
 * One row of the message list: the message and whether it is selected.
 */
public class MessageWrapper<MESSAGE extends BaseMessage> {
    public MESSAGE message;
    public boolean isSelected;

    public MessageWrapper(MESSAGE message) {
        this.message = message;
    }
}

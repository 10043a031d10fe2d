package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.model.BaseMessage;

/**
 * One row of the message list: the message, whether it is selected and the row's id.
 */
public class MessageWrapper<MESSAGE extends BaseMessage> {
    private static long lastId;

    public MESSAGE message;
    public boolean isSelected;
    /**
     * The row's own id, unique in the process.
     */
    public final long id = ++lastId;

    public MessageWrapper(MESSAGE message) {
        this.message = message;
    }
}

package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

/**
 * Interface to define a message.
 */
public interface IBaseMessage {

    /**
     * Implementations return the BellKit translator for their message kind.
     */
    IMessageTranslator getTranslate();
}

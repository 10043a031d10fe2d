package com.dianping.parrot.kit.commons.interfaces;

/**
 * Marks a factory that builds outgoing messages of one kind from what the user entered or picked.
 */
public interface IMessageFactory {
}

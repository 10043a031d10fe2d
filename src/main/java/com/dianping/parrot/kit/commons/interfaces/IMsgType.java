package com.dianping.parrot.kit.commons.interfaces;

/**
 * A message type: its name (direction and kind, e.g. "send_text") and its type code as the server
 * sends it (e.g. "0").
 */
public interface IMsgType {
    String getName();

    String getType();
}

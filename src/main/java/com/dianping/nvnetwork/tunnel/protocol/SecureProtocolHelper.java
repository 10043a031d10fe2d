package com.dianping.nvnetwork.tunnel.protocol;

/**
 * The secure protocol codec of the tunnels is the native one of idle shark.
 */
public class SecureProtocolHelper extends dianping.com.idleshark.encrypt.protocol.SecureProtocolHelper {
}

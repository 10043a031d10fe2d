/*
 * Carries a console command string and a string-to-string map of extra values under
 * DaemonUris.URI_CONSOLE_REQ. Both unmarshall overloads, for a byte array and for a ByteBuffer,
 * let the base class parse first and then pop the command and the map in the order marshall pushed
 * them.
 */
package com.sankuai.xm.proto.console;

import com.sankuai.xm.proto.daemon.DaemonUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.Map;

public class PSignalConsoleReq extends ProtoPacket {
    private String command;
    private Map<String, String> extra;

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtra() {
        return extra;
    }


    @Override
    public byte[] marshall() {
        setUri(DaemonUris.URI_CONSOLE_REQ);
        pushString16(command);
        // The map goes after the command, and both unmarshall overloads read it back in that
        // position.
        pushMap(extra);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        command = popString16();
        extra = popMap(new String(), new String());
    }

    /**
     * This mirrors the byte-array version field for field. A change to the wire layout must be
     * made in marshall and in both unmarshall methods.
     */
    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        command = popString16();
        extra = popMap(new String(), new String());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PSignalConsoleReq{");
        sb.append("command=").append(command);
        sb.append("extra=").append(extra);
        sb.append('}');
        return sb.toString();
    }
}

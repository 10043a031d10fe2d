/*
 * Wraps one opaque byte array as a packet body, written with pushBytes and read back with popBytes
 * under the general-info URI.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PIMGeneralInfo extends ProtoPacket {

    /**
     * Public and unvalidated; toString prints it as a decimal list, or null when unset.
     */
    public byte[] data;

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URL_IM_GENERAL_INFO);
        pushBytes(data);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        data = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMGeneralInfo{");
        sb.append("data='").append(Arrays.toString(data)).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

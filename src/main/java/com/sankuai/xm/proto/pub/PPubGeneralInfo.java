/*
 * Wraps an opaque byte array under URL_PUB_GENERAL_INFO. marshall writes it with pushBytes,
 * unmarshall reads it with popBytes, and toString prints it through Arrays.toString.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubGeneralInfo extends ProtoPacket {
    public byte[] data;

    @Override
    public byte[] marshall() {
        setUri(ProtoPubIds.URL_PUB_GENERAL_INFO);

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
        final StringBuilder sb = new StringBuilder("PPubGeneralInfo{");
        // Prints bytes as signed decimals: {1, -1} gives data='[1, -1]', and a null array gives
        // data='null'.
        sb.append("data='").append(Arrays.toString(data)).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

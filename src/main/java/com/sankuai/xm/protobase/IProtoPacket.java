/*
 * Contract for packets that marshal to bytes or a ByteBuffer, unmarshal back, copy and clear.
 */
package com.sankuai.xm.protobase;

import java.nio.ByteBuffer;

public interface IProtoPacket {
    //上行打包
    byte[] marshall();

    //上行打包
    void marshall(ByteBuffer bb);

    //下行解包
    void unmarshall(byte[] buf);

    //下行解包
    void unmarshall(ByteBuffer bb);

    IProtoPacket copy();

    void clear();
}

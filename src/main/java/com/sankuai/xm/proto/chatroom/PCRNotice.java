/*
 * Serialises a notice with a recipient id, a room id, an int type, a string payload and a long cts
 * under a fixed URI. unmarshall pops the five fields in the same order marshall pushes them.
 */
package com.sankuai.xm.proto.chatroom;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCRNotice extends ProtoPacket
{
    private long toUid;
    private long crId;
    private int type;
    private String data;
    private long cts;

    @Override
    public byte []marshall()
    {
        setUri(27525220);
        pushInt64(toUid);
        pushInt64(crId);
        pushInt(type);
        // data is written as a 16-bit-prefixed string between the int type and the long cts. A new
        // or moved field must keep the same position in unmarshall, or every later pop reads the
        // wrong bytes.
        pushString16(data);
        pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte []buf)
    {
        super.unmarshall(buf);
        toUid=popInt64();
        crId=popInt64();
        type=popInt();
        data=popString16();
        cts=popInt64();
    }
    
    @Override 
    public String toString(){
    	StringBuilder sb = new StringBuilder("PCRNotice{");
    	sb.append("toUid=").append(toUid);
    	sb.append(", crId=").append(crId);
    	sb.append(", type=").append(type);
    	sb.append(", data=").append(data);
    	sb.append(", cts=").append(cts);
    	sb.append('}');
    	return sb.toString();
    }
    
}

/*
 * Carries one int count in a packet under a fixed URI. marshall sets the URI and pushes the count
 * before the base class builds the bytes, and unmarshall lets the base class parse first and then
 * pops the count back.
 */
package com.sankuai.xm.proto.chatroom;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCRLikeInfo extends ProtoPacket
{
    private int times;  

    public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	@Override
    public byte []marshall(){
        setUri(27525132);
        pushInt(times);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte []buf) {
        // The pop follows super.unmarshall, just as the push comes before super.marshall, so both
        // sides see the count after the base handling.
        super.unmarshall(buf);
        times=popInt();
    }
    
    @Override 
    public String toString(){
    	StringBuilder sb = new StringBuilder("PCRLikeInfo{");
        sb.append("times=").append(times);
		sb.append('}');
		return sb.toString();
    }
    
}

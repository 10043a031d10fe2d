/*
 * Carries one int result code for a registration, under URI 131080. marshall pushes the code after
 * setting the URI, and unmarshall pops it after the base class has parsed the buffer.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsRegRes extends ProtoPacket {
    private int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    @Override
    public byte[] marshall()
    {
        setUri(131080);
        // The whole payload is this one int, so unmarshall reads exactly one popInt.
        pushInt(resCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf)
    {
        super.unmarshall(buf);
        resCode = popInt();
    }
    
    @Override 
    public String toString(){
    	StringBuilder sb = new StringBuilder("PLvsRegRes={");
    	sb.append("resCode=").append(resCode);
    	sb.append('}');
    	return sb.toString();
    }
}

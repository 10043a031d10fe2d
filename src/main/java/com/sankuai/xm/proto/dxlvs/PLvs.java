/*
 * Packs a count, a uid, a device type, a provider, a client IP string and a login type under URI
 * 131073, and unpacks them in the same order. PLvsIntern has the same fields, wire layout and
 * toString, and differs only in its URI, 131089. The accessors set and return the fields with no
 * checks.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvs extends ProtoPacket
{
    private int count;
    private long uid;
    /**
     * deviceType and loginType are shorts and go on the wire as two bytes each, so values outside
     * -32768 to 32767 cannot be set.
     */
    private short deviceType;
    private int provider;
    private String clientIp;
    private short loginType;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getClientIp() {
        return clientIp;
    }

    /**
     * The parameter spelling differs from the field name, but the value goes into clientIp.
     */
    public void setClientIp(String cientIp) {
        this.clientIp = cientIp;
    }

    public short getLoginType() {
        return loginType;
    }

    public void setLoginType(short loginType) {
        this.loginType = loginType;
    }

    @Override
    public byte []marshall(){
        setUri(131073);
        pushInt(count);
        pushInt64(uid);
        // Wire order is int, long, short, int, string, short. unmarshall must pop the same types
        // in the same order, or every later field is read from the wrong offset.
        pushShort(deviceType);
        pushInt(provider);
        pushString16(clientIp);
        pushShort(loginType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte []buf) {
        super.unmarshall(buf);
        count=popInt();
        uid=popInt64();
        deviceType=popShort();
        provider=popInt();
        // clientIp is read as a 16-bit-prefixed string, matching pushString16 in marshall.
        clientIp=popString16();
        loginType=popShort();
    }
    
    @Override 
    public String toString(){
    	// The prefix "PLvs={" tells this dump apart from PLvsIntern's, whose fields print the
    	// same.
    	StringBuilder sb = new StringBuilder("PLvs={");
    	sb.append("count=").append(count);
    	sb.append(", uid=").append(uid);
    	sb.append(", deviceType=").append(deviceType);
    	sb.append(", provider=").append(provider);
    	sb.append(", clientIp=").append(clientIp);
    	sb.append(", loginType=").append(loginType);
    	sb.append("}");
    	return sb.toString();
    }

}

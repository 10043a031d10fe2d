/*
 * Holds a request built from a count, user id, device type, provider, login type, client IP and
 * app key, and packs them to bytes or reads them back through ProtoPacket helpers. Callers fill it
 * through the setters and then call marshall; a receiver calls unmarshall on the bytes.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsWithAppkey extends ProtoPacket {
	private int count;
	private long uid;
	private short deviceType;
	private int provider;
	private short loginType;
	private String clientIp;
	private String appkey;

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

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public short getLoginType() {
		return loginType;
	}

	public void setLoginType(short loginType) {
		this.loginType = loginType;
	}
	
	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	@Override
	public byte[] marshall() {
		// The URI is set inside marshall, so each marshalled packet carries this type's constant
		// whatever was set earlier.
		setUri(0x00020012);
		// Wire order is int, int64, short, int, short, string16, string16; unmarshall pops in
		// exactly this order, so any change must be made to both methods.
		pushInt(count);
		pushInt64(uid);
		pushShort(deviceType);
		pushInt(provider);
		pushShort(loginType);
		pushString16(clientIp);
		pushString16(appkey);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		count = popInt();
		uid = popInt64();
		deviceType = popShort();
		provider = popInt();
		loginType = popShort();
		clientIp = popString16();
		appkey = popString16();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("PLvsWithAppkey={");
		sb.append("count=").append(count);
		sb.append(", uid=").append(uid);
		sb.append(", deviceType=").append(deviceType);
		sb.append(", provider=").append(provider);
		sb.append(", loginType=").append(loginType);
		sb.append(", clientIp=").append(clientIp);
		sb.append(", appkey=").append(appkey);
		sb.append("}");
		return sb.toString();
	}
}

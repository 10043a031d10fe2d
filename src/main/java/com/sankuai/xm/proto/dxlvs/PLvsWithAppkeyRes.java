/*
 * Carries the app-key variant of the response: a result code, a short app id, login address
 * records and domain strings. It mirrors PLvsRes but inserts the app id right after the result
 * code, so the two byte layouts are not interchangeable.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.IProtoPacket;
import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsWithAppkeyRes extends ProtoPacket {
	private int resCode;
	private short appid;
	private PLvsLoginAddr[] loginAddrs;
	private String[] domains;

	public int getResCode() {
		return resCode;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	public PLvsLoginAddr[] getLoginAddrs() {
		return loginAddrs;
	}

	public void setLoginAddrs(PLvsLoginAddr[] loginAddrs) {
		this.loginAddrs = loginAddrs;
	}

	public String[] getDomains() {
		return domains;
	}

	public void setDomains(String[] domains) {
		this.domains = domains;
	}

	/**
	 * Overrides the inherited accessor to return this class's appid field, which setAppid or
	 * unmarshall fills.
	 */
	@Override
	public short getAppid() {
		return appid;
	}

	public void setAppid(short appid) {
		this.appid = appid;
	}

	@Override
	public byte[] marshall() {
		setUri(0x00020013);
		pushInt(resCode);
		// The app id sits between the result code and the address array; unmarshall pops it at the
		// same point.
		pushShort(appid);
		pushMarshallArray(loginAddrs);
		pushString16Array(domains);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		resCode = popInt();
		appid = popShort();
		IProtoPacket[] packet = popMarshallArray(PLvsLoginAddr.class);
		// A null result leaves loginAddrs unchanged; otherwise each element is cast to
		// PLvsLoginAddr into a new array of the same length.
		if (packet != null) {
			loginAddrs = new PLvsLoginAddr[packet.length];
			for (int i = 0; i < packet.length; i++) {
				loginAddrs[i] = (PLvsLoginAddr) packet[i];
			}
		}
		domains = popString16Array();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("PLvsWithAppkeyRes={");
		sb.append("resCode=").append(resCode);
		sb.append("appid=").append(appid);
		if (loginAddrs != null) {
			for (PLvsLoginAddr loginAddr : loginAddrs) {
				sb.append(loginAddr);
			}
		}
		if (domains != null) {
			for (String domain : domains) {
				sb.append(", domain=").append(domain);
			}
		}
		sb.append("}");
		return sb.toString();
	}
}

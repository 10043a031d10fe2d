/*
 * Carries a response holding a result code, an array of login address records and an array of
 * domain strings, converted to and from bytes by the ProtoPacket push and pop helpers. marshall
 * and unmarshall must keep the same field order: int, address array, string array.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.IProtoPacket;
import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsRes extends ProtoPacket {
	private int resCode;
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

	@Override
	public byte[] marshall() {
		// The URI is set inside marshall before any field is pushed, so every marshalled packet
		// carries this response type's constant.
		setUri(0x00020002);
		pushInt(resCode);
		pushMarshallArray(loginAddrs);
		pushString16Array(domains);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		resCode = popInt();
		IProtoPacket[] packet = popMarshallArray(PLvsLoginAddr.class);
		// If no array comes back, loginAddrs keeps whatever value it held before this call.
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
		StringBuilder sb = new StringBuilder("PLvsRes={");
		sb.append("resCode=").append(resCode);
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

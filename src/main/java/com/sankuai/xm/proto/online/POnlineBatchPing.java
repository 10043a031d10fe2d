/*
 * Batches online pings into one packet: a login id plus a map from Long keys to sets of
 * TripletUid. marshall sets URI 393231 and writes loginId and then the map. unmarshall reads them
 * back after super.unmarshall, passing a Long and a fresh TripletUid to popMap32WithSet32Value for
 * the key and element types.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.proto.transport.TripletUid;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Map;
import java.util.Set;

public class POnlineBatchPing extends ProtoPacket {
	private long loginId = 0;
	private Map<Long, Set<TripletUid>> users;
	
	public long getLoginId() {
		return loginId;
	}
	
	public void setLoginId(long loginId) {
		this.loginId = loginId;
	}
	
	public Map<Long, Set<TripletUid>> getUsers() {
		return users;
	}
	
	public void setUsers(Map<Long, Set<TripletUid>> users) {
		this.users = users;
	}
	
	@Override
	public byte[] marshall() {
		setUri(393231);
        pushInt64(loginId);
        
        pushMap32WithData32(users);
       
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		this.loginId = popInt64();
	
		this.users = popMap32WithSet32Value(new Long(0), new TripletUid());
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("POnlineBatchPing={");
		sb.append("loginId=").append(loginId);
		// Logs only the map size, printing 0 when users is null, so a large map is never written
		// out in full.
		sb.append(" users.size=").append(users == null ? 0 : users.size());
		sb.append('}');
		return sb.toString();
	}
}

/*
 * Server-to-client notice that ends the connections of a set of users, with a short reason code
 * and a text extension. marshall stamps the batch-disconnect URI and writes users, reason and
 * extension before the base class builds the packet. unmarshall lets the base class consume the
 * buffer first and then pops the same three fields.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.proto.transport.TripletUid;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Set;

/**
 * S->C
 * 发送多个UID终止连接(0x30069)
 * 发给UID2，告诉UID2与之关联的UID1要断开连接了，删除关联关系
 */
public class PBatchDisconnect extends ProtoPacket {
    private Set<TripletUid> users;
    private short reason;
    private String extension;

    public Set<TripletUid> getUsers() {
        return users;
    }

    public void setUsers(Set<TripletUid> users) {
        this.users = users;
    }

    public short getReason() {
        return reason;
    }

    public void setReason(short reason) {
        this.reason = reason;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_PBATCH_DISCONNECT);

        pushSet32(users);
        pushShort(reason);
        pushString16(extension);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // Pops fields in exactly the order marshall pushed them, since any reordering on one side
        // shifts every later read.
        users = popSet32(new TripletUid());
        reason = popShort();
        extension = popString16();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PBatchDisconnect={");
        sb.append("extension=").append(extension);
        sb.append("reason=").append(reason);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Carries one user's multi-device read sync: a uid, a deviceType and a list of read items. This
 * class neither builds nor parses the items and keeps them as opaque byte arrays. marshall()
 * writes the three fields under the sync-read uri, and unmarshall() reads them back in the same
 * order.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 公众号的多端已读同步
 */
public class PPubSyncRead extends ProtoPacket {
    private long uid;
    private byte deviceType;
    private byte[][] syncReadItems; // 每项为一个已读同步项的协议字节, 字段同 PKFSyncReadItem(chatId, peerUid, peerAppId, sts, channel)

    @Override
    public byte[] marshall() {
        setUri(ProtoPubIds.URI_PUB_SYNC_READ);
        pushInt64(uid);
        pushByte(deviceType);
        // The list is an int32 count followed by each item as an int32 length plus its bytes.
        // Items of 5 and 3 bytes take 4 + 9 + 7 = 20 bytes, so the body is 29. A null list goes
        // out as count 0 and comes back as an empty array.
        pushBytesArray(syncReadItems);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        deviceType = popByte();
        syncReadItems = popBytesArray();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte[][] getSyncReadItems() {
        return syncReadItems;
    }

    public void setSyncReadItems(byte[][] syncReadItems) {
        this.syncReadItems = syncReadItems;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSyncRead{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        // Logs the item count only; null prints as 0.
        sb.append(", syncReadItems.length=").append(syncReadItems == null ? 0 : syncReadItems.length);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Read-sync packet carrying a uid, a device type and a list of per-conversation entries kept as
 * raw byte arrays. marshall tags it with URI_KF_SYNC_READ and pushes the uid, the device byte and
 * the array of arrays, and unmarshall pops them in that order. Only toString looks inside the
 * entries, decoding each one as a PKFSyncReadItem.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PKFSyncRead extends ProtoPacket {
    private long uid;
    private byte deviceType;
    /**
     * Each entry is expected to hold the marshalled bytes of one PKFSyncReadItem, because toString
     * unmarshalls it that way.
     */
    private byte[][] syncReadItems;

    @Override
    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_SYNC_READ);
        pushInt64(uid);
        pushByte(deviceType);
        pushBytesArray(syncReadItems);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        uid = popInt64();
        deviceType = popByte();
        syncReadItems = popBytesArray();
    }

    @Override
    public String toString() {
        PKFSyncReadItem[] itemPackets;
        // A null list prints as an empty array, so the output shows syncReadItems=[] rather than
        // null.
        if (syncReadItems == null) {
            itemPackets = new PKFSyncReadItem[0];
        } else {
            itemPackets = new PKFSyncReadItem[syncReadItems.length];
            // With two entries, two PKFSyncReadItem objects are built, and each prints inside the
            // brackets through its own toString.
            for (int i = 0; i < syncReadItems.length; i++) {
                PKFSyncReadItem itemPacket = new PKFSyncReadItem();
                itemPacket.unmarshall(syncReadItems[i]);
                itemPackets[i] = itemPacket;
            }
        }

        final StringBuilder sb = new StringBuilder("PKFSyncRead{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", syncReadItems=").append(Arrays.toString(itemPackets));
        sb.append('}');
        return sb.toString();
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
}

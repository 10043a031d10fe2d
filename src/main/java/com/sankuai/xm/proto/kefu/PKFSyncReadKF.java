/*
 * Read-sync packet with the same layout as PKFSyncRead but tagged with URI_KF_SYNC_READ_KF.
 * marshall pushes the uid, the device byte and the array of entry byte arrays, and unmarshall pops
 * them in that order. toString decodes each entry as a PKFSyncReadItem before printing.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * Desc: 客服已读消息同步协议
 */
public class PKFSyncReadKF extends ProtoPacket {
    private long uid;
    private byte deviceType;
    /**
     * Each entry must be a marshalled PKFSyncReadItem, since toString unmarshalls it as one. The
     * getter returns this same outer array, not a copy.
     */
    private byte[][] syncReadItems;

    @Override
    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_SYNC_READ_KF);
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
        // A null list prints as syncReadItems=[]. With three entries, three items are decoded and
        // joined by Arrays.toString.
        if (syncReadItems == null) {
            itemPackets = new PKFSyncReadItem[0];
        } else {
            itemPackets = new PKFSyncReadItem[syncReadItems.length];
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

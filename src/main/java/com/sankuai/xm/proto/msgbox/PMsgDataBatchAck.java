/*
 * Carries a batch acknowledgement for one user and device: a uid, a device type byte, an int type
 * and an array of message ids. marshall sets its URI and then writes these four fields. unmarshall
 * reads them back in that same order, so the two methods must change together.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgDataBatchAck extends ProtoPacket {

  private long uid;
  private byte deviceType;
  private int type;
  /**
   * Held by reference exactly as passed to setMsgIds, so marshall writes whatever the array holds
   * at call time.
   */
  private long[] msgIds;

  public byte getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(byte deviceType) {
    this.deviceType = deviceType;
  }

  public long getUid() {
    return uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long[] getMsgIds() {
    return msgIds;
  }

  public void setMsgIds(long[] msgIds) {
    this.msgIds = msgIds;
  }

  @Override
  public byte[] marshall() {
    setUri(0xCA0034);
    pushInt64(uid);
    pushByte(deviceType);
    pushInt(type);
    pushInt64Array(msgIds);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    uid = popInt64();
    deviceType = popByte();
    type = popInt();
    msgIds = popInt64Array();
  }

  @Override
  public String toString() {
    return "PMsgDataBatchAck{" +
        "uid=" + uid +
        ", deviceType=" + deviceType +
        ", type=" + type +
        ", msgIds=" + Arrays.toString(msgIds) +
        '}';
  }
}

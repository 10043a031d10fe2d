/*
 * Offline message request for one recipient, carrying a message id, the sender's device type,
 * sender and target uids, the body, cts, app id, svid and a channel. marshall sets the URI, pushes
 * these nine fields and returns the base class's bytes. unmarshall passes the buffer to the base
 * class first and pops the fields in the identical order. Callers fill fields through setters
 * before marshall and read them through getters after unmarshall.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertOfflineReq extends ProtoPacket {

  private long msgid;
  private byte deviceType;
  private long fromUid ;
  private long toUid;
  /**
   * Stored by reference; if never set it stays null, and toString shows it as "null".
   */
  private byte[] message;
  private long cts;
  private short toAppId;
  private int  svid;
  private short channel;

  public long getMsgid() {
    return msgid;
  }

  public void setMsgid(long msgid) {
    this.msgid = msgid;
  }

  public byte getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(byte deviceType) {
    this.deviceType = deviceType;
  }

  public long getFromUid() {
    return fromUid;
  }

  public void setFromUid(long fromUid) {
    this.fromUid = fromUid;
  }

  public long getToUid() {
    return toUid;
  }

  public void setToUid(long toUid) {
    this.toUid = toUid;
  }

  public byte[] getMessage() {
    return message;
  }

  public void setMessage(byte[] message) {
    this.message = message;
  }

  public long getCts() {
    return cts;
  }

  public void setCts(long cts) {
    this.cts = cts;
  }

  public short getToAppId() {
    return toAppId;
  }

  public void setToAppId(short toAppId) {
    this.toAppId = toAppId;
  }

  public int getSvid() {
    return svid;
  }

  public void setSvid(int svid) {
    this.svid = svid;
  }

  public short getChannel() {
    return channel;
  }

  public void setChannel(short channel) {
    this.channel = channel;
  }

  @Override
  public byte[] marshall() {
    // Same value as 0xCA002F, since the lowercase c has no effect.
    setUri(0xcA002F);
    pushInt64(msgid);
    pushByte(deviceType);
    pushInt64(fromUid);
    pushInt64(toUid);
    // The body sits between toUid and cts, so every field after it can be found only once popBytes
    // has consumed the body.
    pushBytes(message);
    pushInt64(cts);
    pushShort(toAppId);
    pushInt(svid);
    pushShort(channel);

    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    msgid = popInt64();
    deviceType = popByte();
    fromUid = popInt64();
    toUid = popInt64();
    message = popBytes();
    cts = popInt64();
    toAppId = popShort();
    svid = popInt();
    channel = popShort();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgInsertOfflineReq{");
    sb.append("msgid=").append(msgid);
    sb.append(", deviceType=").append(deviceType);
    sb.append(", fromUid=").append(fromUid);
    sb.append(", toUid=").append(toUid);
    sb.append(", message=").append(Arrays.toString(message));
    sb.append(", cts=").append(cts);
    sb.append(", toAppId=").append(toAppId);
    sb.append(", svid=").append(svid);
    sb.append(", channel=").append(channel);
    sb.append('}');
    return sb.toString();
  }
}

/*
 * Offline group message request carrying a message id, the sender's device type, the recipient
 * uids, the group id, cts, app id, svid, the body and a channel. marshall lays out the fields
 * after setting the URI, and unmarshall reads them back in the same nine-step order; the accessors
 * below only store and return values. The body comes after svid here, but before cts in
 * PMsgInsertGroup2Req, so field orders differ between these packets and cannot be shared.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * PimGroup消息
 */
public class PMsgInsertGroupOfflineReq extends ProtoPacket {

  private long msgid;        //PIM消息ID
  private byte deviceType;   //发送方的设备类型(用于过滤自己的其他设备，==0时则不过滤)
  private long[] toUids;
  private long gid;          //接收方的IM群ID
  private long cts;          //xchat/pim转发消息的时间
  private short toAppId;
  private int svid;
  private byte[] message;    //消息体(用户自定义的PIM消息)
  private short channel;

  @Override
  public byte[] marshall() {
    setUri(0xCA002E);
    pushInt64(msgid);
    pushByte(deviceType);
    // Here toUids is written whole by pushInt64Array, and popInt64Array below restores it at this
    // same third position.
    pushInt64Array(toUids);
    pushInt64(gid);
    pushInt64(cts);
    pushShort(toAppId);
    pushInt(svid);
    pushBytes(message);
    pushShort(channel);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    msgid = popInt64();
    deviceType = popByte();
    toUids = popInt64Array();
    gid = popInt64();
    cts = popInt64();
    toAppId = popShort();
    svid = popInt();
    message = popBytes();
    // channel is the last field read, so it comes out right only if every earlier pop consumed
    // exactly what marshall pushed.
    channel = popShort();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgInsertGroupOfflineReq{");
    sb.append("msgid=").append(msgid);
    sb.append(", deviceType=").append(deviceType);
    sb.append(", toUids=").append(Arrays.toString(toUids));
    sb.append(", gid=").append(gid);
    sb.append(", cts=").append(cts);
    sb.append(", toAppId=").append(toAppId);
    sb.append(", svid=").append(svid);
    sb.append(", message=").append(Arrays.toString(message));
    sb.append(", channel=").append(channel);
    sb.append('}');
    return sb.toString();
  }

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

  public long[] getToUids() {
    return toUids;
  }

  public void setToUids(long[] toUids) {
    this.toUids = toUids;
  }

  public long getGid() {
    return gid;
  }

  public void setGid(long gid) {
    this.gid = gid;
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

  public byte[] getMessage() {
    return message;
  }

  public void setMessage(byte[] message) {
    this.message = message;
  }

  public short getChannel() {
    return channel;
  }

  public void setChannel(short channel) {
    this.channel = channel;
  }
}

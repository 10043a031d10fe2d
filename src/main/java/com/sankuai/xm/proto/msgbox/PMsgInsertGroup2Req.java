/*
 * Group message insert request. It identifies the message, the sender and its device type, the
 * target group and an explicit list of recipient uids, and carries the body, cts, svid, a segment
 * byte and a channel. marshall and unmarshall walk the ten fields in one fixed order that must
 * stay identical on both sides. Like PMsgInsertGroupOfflineReq, it carries a recipient array
 * rather than a single toUid.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertGroup2Req extends ProtoPacket {
  private long toMsgId;    //消息发给msgbox服务器的id
  private byte deviceType; //发送方的设备类型(用于过滤自己的其他设备，==0时则不过滤)
  private long fromUid;    //发送方的用户id(对广播群消息、fromUid为0)
  private long toGroupUid; //发给哪个群(对广播消息、toGid为0)
  /**
   * Recipient list, written whole by pushInt64Array and held by reference as passed to setToUids.
   */
  private long[] toUids;
  private byte[] message;  //消息体(用户自定义的PIM消息)
  private long cts;        //可选参数
  private int svid;
  /**
   * Defaults to 0x11, so a packet built without setSegment still sends that value; unmarshall
   * overwrites it with whatever the buffer holds.
   */
  private byte segment = 0x11;
  private short channel;

  public long getToMsgId() {
    return toMsgId;
  }

  public void setToMsgId(long toMsgId) {
    this.toMsgId = toMsgId;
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

  public long getToGroupUid() {
    return toGroupUid;
  }

  public void setToGroupUid(long toGroupUid) {
    this.toGroupUid = toGroupUid;
  }

  public long[] getToUids() {
    return toUids;
  }

  public void setToUids(long[] toUids) {
    this.toUids = toUids;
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

  public int getSvid() {
    return svid;
  }

  public void setSvid(int svid) {
    this.svid = svid;
  }

  public byte getSegment() {
    return segment;
  }

  public void setSegment(byte segment) {
    this.segment = segment;
  }

  public short getChannel() {
    return channel;
  }

  public void setChannel(short channel) {
    this.channel = channel;
  }

  @Override
  public byte[] marshall() {
    // The hex literal's mixed case does not change its value: 0xcA000F equals 0xCA000F.
    setUri(0xcA000F);
    pushInt64(toMsgId);
    pushByte(deviceType);
    pushInt64(fromUid);
    pushInt64(toGroupUid);
    pushInt64Array(toUids);
    pushBytes(message);
    pushInt64(cts);
    pushInt(svid);
    pushByte(segment);
    pushShort(channel);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    toMsgId = popInt64();
    deviceType = popByte();
    fromUid = popInt64();
    toGroupUid = popInt64();
    // toUids is popped before message, matching its push position, so the recipients come before
    // the body in the buffer.
    toUids = popInt64Array();
    message = popBytes();
    cts = popInt64();
    svid = popInt();
    segment = popByte();
    channel = popShort();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgInsertGroup2Req{");
    sb.append("toMsgId=").append(toMsgId);
    sb.append(", deviceType=").append(deviceType);
    sb.append(", fromUid=").append(fromUid);
    sb.append(", toGroupUid=").append(toGroupUid);
    sb.append(", toUids=").append(Arrays.toString(toUids));
    sb.append(", message=").append(Arrays.toString(message));
    sb.append(", cts=").append(cts);
    sb.append(", svid=").append(svid);
    sb.append(", segment=").append(segment);
    sb.append(", channel=").append(channel);
    sb.append('}');
    return sb.toString();
  }
}

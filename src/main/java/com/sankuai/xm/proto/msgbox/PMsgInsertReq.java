/*
 * General insert request naming the message, the sender's device type, sender and target uids and
 * a group uid, and carrying the body, cts, app id, svid and a channel. marshall sets the URI and
 * pushes these ten fields. unmarshall lets the base class take the buffer and then pops the fields
 * in the same sequence. Fields never set keep Java defaults (0 for numbers, null for message), and
 * marshall pushes them as they are.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertReq extends ProtoPacket {
  private long toMsgId;    //消息发给msgbox服务器的id
  private byte deviceType; //发送方的设备类型(用于过滤自己的其他设备，==0时则不过滤)
  private long fromUid;    //发送方的用户id(对广播群消息、fromUid为0)
  private long toUid;      //发给哪个用户(对广播消息、toUid为0)
  private long groupUid;   //此消息属于哪种群(对系统消息，groupUid为0)
  private byte[] message;  //消息体(用户自定义的PIM消息)
  private long cts;        //可选参数
  private short toAppId;
  private int svid;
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

  public long getGroupUid() {
    return groupUid;
  }

  public void setGroupUid(long groupUid) {
    this.groupUid = groupUid;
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
    // 0xcA0001 equals 0xCA0001, since hex digit case is irrelevant.
    setUri(0xcA0001);
    pushInt64(toMsgId);
    pushByte(deviceType);
    pushInt64(fromUid);
    pushInt64(toUid);
    // Apart from this groupUid step, the push order matches PMsgInsertOfflineReq. A buffer of one
    // type therefore cannot be read as the other without shifting every later field.
    pushInt64(groupUid);
    pushBytes(message);
    pushInt64(cts);
    pushShort(toAppId);
    pushInt(svid);
    pushShort(channel);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    // The base class takes the buffer first, and the pops that follow read from what it was given.
    super.unmarshall(buf);

    toMsgId = popInt64();
    deviceType = popByte();
    fromUid = popInt64();
    toUid = popInt64();
    groupUid = popInt64();
    message = popBytes();
    cts = popInt64();
    toAppId = popShort();
    svid = popInt();
    channel = popShort();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgInsertReq{");
    sb.append("toMsgId=").append(toMsgId);
    sb.append(", deviceType=").append(deviceType);
    sb.append(", fromUid=").append(fromUid);
    sb.append(", toUid=").append(toUid);
    sb.append(", groupUid=").append(groupUid);
    // Arrays.toString prints every byte of the body, so a large message makes a long log line.
    sb.append(", message=").append(Arrays.toString(message));
    sb.append(", cts=").append(cts);
    sb.append(", toAppId=").append(toAppId);
    sb.append(", svid=").append(svid);
    sb.append(", channel=").append(channel);
    sb.append('}');
    return sb.toString();
  }
}

/*
 * Request that delivers one message body to a user, naming the message id, target uid, app id and
 * device type, plus cts, an expire value and a channel. marshall sets the URI and pushes the eight
 * fields. unmarshall gives the buffer to the base class and pops the fields in the identical
 * order. The main method runs one marshall/unmarshall round trip on a sample packet.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 下发消息给用户请求包
 */
public class PMsgInsertDataReq extends ProtoPacket {

  private long messageId;
  private long toUid;
  private long cts;
  private int expire;
  private short toAppId;
  private byte toDeviceType;
  private byte[] message; //消息体
  private short channel;

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public byte getToDeviceType() {
    return toDeviceType;
  }

  public void setToDeviceType(byte toDeviceType) {
    this.toDeviceType = toDeviceType;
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

  public int getExpire() {
    return expire;
  }

  public void setExpire(int expire) {
    this.expire = expire;
  }

  public short getChannel() {
    return channel;
  }

  public void setChannel(short channel) {
    this.channel = channel;
  }

  @Override
  public byte[] marshall() {
    setUri(0xCA0032);
    pushInt64(messageId);
    pushInt64(toUid);
    pushInt64(cts);
    pushInt(expire);
    pushShort(toAppId);
    pushByte(toDeviceType);
    // popBytes takes no length argument, so this block must carry its own size; channel can only
    // be read after popBytes has consumed the whole body.
    pushBytes(message);
    pushShort(channel);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    messageId = popInt64();
    toUid = popInt64();
    cts = popInt64();
    expire = popInt();
    toAppId = popShort();
    toDeviceType = popByte();
    message = popBytes();
    channel = popShort();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgInsertDataReq{");
    sb.append("messageId=").append(messageId);
    sb.append(", toUid=").append(toUid);
    sb.append(", cts=").append(cts);
    sb.append(", expire=").append(expire);
    sb.append(", toAppId=").append(toAppId);
    sb.append(", toDeviceType=").append(toDeviceType);
    sb.append(", message=").append(Arrays.toString(message));
    sb.append(", channel=").append(channel);
    sb.append('}');
    return sb.toString();
  }

  /**
   * In this round trip, fields left unset (toUid, cts, expire and channel) stay 0 and should print
   * as 0. The 128-byte zero body and messageId 99999999999999 should come back unchanged in the
   * printed string.
   */
  public static void main(String[] args) {
    byte[] data = new byte[128];
    PMsgInsertDataReq pInsertReq = new PMsgInsertDataReq();
    pInsertReq.setToAppId((short) 20);
    pInsertReq.setMessageId(99999999999999L);
    pInsertReq.setToDeviceType((byte) 1);
    pInsertReq.setMessage(data);

    // The bytes returned by the base class go straight into a fresh instance, so this class does
    // no header handling of its own.
    byte[] out = pInsertReq.marshall();

    PMsgInsertDataReq pInsertReq2 = new PMsgInsertDataReq();
    pInsertReq2.unmarshall(out);
    System.out.println(pInsertReq2.toString());
  }
}

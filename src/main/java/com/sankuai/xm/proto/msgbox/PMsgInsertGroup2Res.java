/*
 * Reply to a group insert, carrying the sender uid, a message id and cts. marshall sets its URI
 * and pushes the three int64 fields, and unmarshall pops them back in that order.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

public class PMsgInsertGroup2Res extends ProtoPacket {
  private long fromUid;    //发送方的用户id(对广播群消息、fromUid为0)
  private long msgId;      //保存消息落库到缓存成功获取到的群消息id
  private long cts;

  public long getFromUid() {
    return fromUid;
  }

  public void setFromUid(long fromUid) {
    this.fromUid = fromUid;
  }

  public long getMsgId() {
    return msgId;
  }

  public void setMsgId(long msgId) {
    this.msgId = msgId;
  }

  public long getCts() {
    return cts;
  }

  public void setCts(long cts) {
    this.cts = cts;
  }

  @Override
  public byte[] marshall() {
    // 0xcA0010 is the same value as 0xCA0010, since hex digit case does not matter.
    setUri(0xcA0010);
    pushInt64(fromUid);
    pushInt64(msgId);
    pushInt64(cts);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    fromUid = popInt64();
    msgId = popInt64();
    cts = popInt64();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgInsertGroupRes{");
    sb.append("fromUid=").append(fromUid);
    sb.append(", msgId=").append(msgId);
    sb.append(", cts=").append(cts);
    sb.append('}');
    return sb.toString();
  }
}

/*
 * Group notice packet addressed to toGuid, carrying a notice type, a list of user ids, cts and a
 * channel. Callers fill it through setters and call marshall, which sets this class's URI and
 * pushes the five fields. unmarshall hands the buffer to the base class and pops the fields in the
 * same order. Any new field must be added at the same position in both methods.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 群相关的系统消息
 */
public class PMsgGroupNotice extends ProtoPacket {

  private long toGuid;
  private int type;     //群消息通知类型:GroupNoticeType
  private long[] uids;  //用户信息
  private long cts;
  private short channel;

  public long getToGuid() {
    return toGuid;
  }

  public void setToGuid(long toGuid) {
    this.toGuid = toGuid;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long[] getUids() {
    return uids;
  }

  public void setUids(long[] uids) {
    this.uids = uids;
  }

  public long getCts() {
    return cts;
  }

  public void setCts(long cts) {
    this.cts = cts;
  }

  public short getChannel() {
    return channel;
  }

  public void setChannel(short channel) {
    this.channel = channel;
  }

  @Override
  public byte[] marshall() {
    setUri(0xCA002C);
    pushInt64(toGuid);
    pushInt(type);
    pushInt64Array(uids);
    pushInt64(cts);
    pushShort(channel);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    toGuid = popInt64();
    type = popInt();
    uids = popInt64Array();
    cts = popInt64();
    channel = popShort();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgGroupNotice{");
    sb.append("toGuid=").append(toGuid);
    sb.append(", type=").append(type);
    // Arrays.toString prints "null" when uids was never set, so toString also works on a packet
    // that was never filled.
    sb.append(", uids=").append(Arrays.toString(uids));
    sb.append(", cts=").append(cts);
    sb.append(", channel=").append(channel);
    sb.append('}');
    return sb.toString();
  }
}

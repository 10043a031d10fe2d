/*
 * Response packet for a history query, carrying a uid, a list of raw message bodies, a next value,
 * a result code and the requestId. marshall and unmarshall mirror each other. After the URI is
 * set, or after the buffer is handed to the base class, each field is pushed or popped in the same
 * order.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 单聊历史消息查询返回包
 */
public class PMsgHistoryRes extends ProtoPacket{

  private long uid;
  /**
   * Each inner array is one message body, carried as opaque bytes; nothing in this class parses
   * its contents.
   */
  private byte[][] msgs;
  private int next;
  private int rescode;
  private long requestId;

  public long getUid() {
    return uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public byte[][] getMsgs() {
    return msgs;
  }

  public void setMsgs(byte[][] msgs) {
    this.msgs = msgs;
  }

  public int getNext() {
    return next;
  }

  public void setNext(int next) {
    this.next = next;
  }

  public int getRescode() {
    return rescode;
  }

  public void setRescode(int rescode) {
    this.rescode = rescode;
  }

  public long getRequestId() {
    return requestId;
  }

  public void setRequestId(long requestId) {
    this.requestId = requestId;
  }

  @Override
  public byte[] marshall() {
    setUri(0xCA000B);
    pushInt64(uid);
    pushBytesArray(msgs);
    pushInt(next);
    pushInt(rescode);
    pushInt64(requestId);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] buf) {
    super.unmarshall(buf);

    uid = popInt64();
    msgs = popBytesArray();
    next = popInt();
    rescode = popInt();
    requestId = popInt64();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PMsgHistoryRes{");
    sb.append("uid=").append(uid);
    // For a byte[][] Arrays.toString prints each inner array's identity string such as "[B@…", not
    // its bytes.
    sb.append(", msgs=").append(Arrays.toString(msgs));
    sb.append(", next=").append(next);
    sb.append(", rescode=").append(rescode);
    sb.append(", requestId=").append(requestId);
    sb.append('}');
    return sb.toString();
  }
}

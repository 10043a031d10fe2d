/*
 * Builds the GET request for the operations message list, decoded by ShopMessageDo.DECODER with
 * fail-over and signing on. It takes four independent start times, one per message kind, and each
 * is sent only when set, so a caller may supply any subset of them.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopMessageDo;

/**
 * 获取运营消息列表
 */
public final class GetshopmessagelistBin extends BaseGetRequestBin {
  /**
   * 公告起始时间
   */
  public String announcestarttime;

  /**
   * 活动起始时间
   */
  public String eventstarttime;

  /**
   * 门店数据起始时间
   */
  public String shopdatastarttime;

  /**
   * 交易提醒起始时间
   */
  public String huistarttime;
  private final String apiUrl = "https://m.api.example/dpwedmer/getshopmessagelist.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshopmessagelistBin() {
    protocolType = 1;
    decoder = ShopMessageDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * Appends the announce, event, shop data and trade-reminder times, in that order, as encoded
   * strings. For example, with only eventstarttime set the query is ?eventstarttime= followed by
   * that value.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.announcestarttime != null) {
      ub.appendQueryParameter("announcestarttime", this.announcestarttime);
    }

    if (this.eventstarttime != null) {
      ub.appendQueryParameter("eventstarttime", this.eventstarttime);
    }

    if (this.shopdatastarttime != null) {
      ub.appendQueryParameter("shopdatastarttime", this.shopdatastarttime);
    }

    if (this.huistarttime != null) {
      ub.appendQueryParameter("huistarttime", this.huistarttime);
    }

    return ub.toString();
  }
}

/*
 * Builds the same four-timestamp GET request as GetshopmessagelistBin, but against a separate
 * endpoint and decoded by ShopMessageListDo.DECODER. All four fields are optional, and only the
 * non-null ones reach the URL.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopMessageListDo;

/**
 * 查询运营消息列表
 */
public final class GetshopmessagelistwithtimeBin extends BaseGetRequestBin {
  public String shopdatastarttime;

  public String huistarttime;

  public String announcestarttime;

  public String eventstarttime;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshopmessagelistwithtime.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshopmessagelistwithtimeBin() {
    protocolType = 1;
    decoder = ShopMessageListDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * Unlike GetshopmessagelistBin, the parameters go out shop data first, then trade reminder,
   * announce and event. With all four null the URL carries no query string.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.shopdatastarttime != null) {
      ub.appendQueryParameter("shopdatastarttime", this.shopdatastarttime);
    }

    if (this.huistarttime != null) {
      ub.appendQueryParameter("huistarttime", this.huistarttime);
    }

    if (this.announcestarttime != null) {
      ub.appendQueryParameter("announcestarttime", this.announcestarttime);
    }

    if (this.eventstarttime != null) {
      ub.appendQueryParameter("eventstarttime", this.eventstarttime);
    }

    return ub.toString();
  }
}

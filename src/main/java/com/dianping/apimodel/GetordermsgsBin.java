/*
 * Builds the order-message GET request, which, unlike most requests in this package, has fail-over
 * and signing switched off. buildUrl adds startdatestr only when it is non-null.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.OrderMessageDo;

/**
 * 订单消息
 *
 */
public final class GetordermsgsBin extends BaseGetRequestBin {
  /**
   * 拉取起始时间，为null时不传
   */
  public String startdatestr;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getordermsgs.bin";
  private final Integer idempotency = 0;
  private final Integer signature = 0;

  public GetordermsgsBin() {
    protocolType = 1;
    decoder = OrderMessageDo.DECODER;
    isFailOver = false;
    isFabricate = false;
    isSignature = false;
  }

  /**
   * With startdatestr null the result is the bare endpoint with no query string.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    return ub.toString();
  }
}

/*
 * Builds the GET request for a one-stop order's info, decoded by YzsOrderInfoDo.DECODER with
 * fail-over and signing enabled. It takes the order number as an optional string parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.YzsOrderInfoDo;

/**
 * 查询一站式订单信息
 */
public final class GetyzsorderinfoBin extends BaseGetRequestBin {
  /**
   * 订单号
   */
  public String orderid;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getyzsorderinfo.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetyzsorderinfoBin() {
    protocolType = 1;
    decoder = YzsOrderInfoDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * orderid is a String and is sent encoded as-is; null leaves it out entirely.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.orderid != null) {
      ub.appendQueryParameter("orderid", this.orderid);
    }

    return ub.toString();
  }
}

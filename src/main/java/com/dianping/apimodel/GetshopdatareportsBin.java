/*
 * Builds the GET request for shop data reports. The constructor sets decoding via
 * ShopDataReportInfoDo.DECODER with fail-over and signing on, and buildUrl appends the start date
 * if one is set.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopDataReportInfoDo;

/**
 * 获取门店数据报告
 */
public final class GetshopdatareportsBin extends BaseGetRequestBin {
  /**
   * 查询起始日期
   */
  public String startdatestr;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshopdatareports.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshopdatareportsBin() {
    protocolType = 1;
    decoder = ShopDataReportInfoDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * startdatestr is sent as given after encoding. Null omits it, while an empty string sends
   * startdatestr= with no value.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    return ub.toString();
  }
}

/*
 * Builds the GET request for trade reminder info, decoded by HUIPayRemindInfoDo.DECODER. Fail-over
 * and signing are enabled, and an optional start date is the only query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.HUIPayRemindInfoDo;

/**
 * 获取交易数据提醒信息
 */
public final class GetshophuinoticeBin extends BaseGetRequestBin {
  /**
   * 查询起始日期
   */
  public String startdatestr;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshophuinotice.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshophuinoticeBin() {
    protocolType = 1;
    decoder = HUIPayRemindInfoDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * A null startdatestr leaves the URL as the bare endpoint. No date format is checked here.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    return ub.toString();
  }
}

/*
 * Builds the GET request for shop event info. It shares ShopEventListDo.DECODER with
 * GetshopeventsBin but calls its own endpoint and accepts only a start-date filter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopEventListDo;

/**
 * 获取门店活动信息
 */
public final class GetshopeventsinfoBin extends BaseGetRequestBin {
  /**
   * 查询起始日期
   */
  public String startdatestr;
  private final String apiUrl = "https://m.api.example/dpwedmer/getshopeventsinfo.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;


  public GetshopeventsinfoBin() {
    protocolType = 1;
    decoder = ShopEventListDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * Returns the bare endpoint when startdatestr is null, otherwise the endpoint with one encoded
   * startdatestr parameter.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    return ub.toString();
  }
}

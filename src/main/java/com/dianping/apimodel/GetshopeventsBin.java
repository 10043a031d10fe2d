/*
 * Builds the paged GET request for online shop events, decoded by ShopEventListDo.DECODER with
 * fail-over and signing enabled. Callers fill any of the four optional filters before buildUrl
 * runs. Each non-null filter becomes a query parameter and the rest are left out.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopEventListDo;

/**
 * 获取线上活动
 */
public final class GetshopeventsBin extends BaseGetRequestBin {
  /**
   * 查询起始日期
   */
  public String startdatestr;

  /**
   * 起始页
   */
  public Integer startpage;

  /**
   * 选填，查询指定店的活动
   */
  public Integer shopid;

  /**
   * 选填，活动状态
   */
  public Integer status;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshopevents.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshopeventsBin() {
    protocolType = 1;
    decoder = ShopEventListDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * Parameters come out in the order start date, page, shop, status. Integer values are rendered
   * with toString, so startpage 3 and status 0 give startpage=3&status=0; a 0 is sent rather than
   * skipped.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    if (this.startpage != null) {
      ub.appendQueryParameter("startpage", this.startpage.toString());
    }

    if (this.shopid != null) {
      ub.appendQueryParameter("shopid", this.shopid.toString());
    }

    if (this.status != null) {
      ub.appendQueryParameter("status", this.status.toString());
    }

    return ub.toString();
  }
}

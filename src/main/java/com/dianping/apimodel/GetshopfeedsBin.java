/*
 * Builds the paged GET request for shop news feeds, decoded by ShopNewsFeedResultsDo.DECODER with
 * fail-over and signing on. buildUrl turns the optional page and shop id into query parameters.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopNewsFeedResultsDo;

/**
 * 门店新鲜事
 */
public final class GetshopfeedsBin extends BaseGetRequestBin {
  /**
   * 页码
   */
  public Integer page;

  /**
   * 商户id
   */
  public Integer shopid;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshopfeeds.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshopfeedsBin() {
    protocolType = 1;
    decoder = ShopNewsFeedResultsDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * page comes before shopid. For example, page 1 and shopid 42 give ?page=1&shopid=42, and either
   * one can be sent alone without the other.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.page != null) {
      ub.appendQueryParameter("page", this.page.toString());
    }

    if (this.shopid != null) {
      ub.appendQueryParameter("shopid", this.shopid.toString());
    }

    return ub.toString();
  }
}

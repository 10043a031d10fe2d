/*
 * Builds a parameterless GET request for shop data modules, decoded with
 * ShopDataModuleListDo.DECODER, with fail-over and signing switched on by the constructor.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopDataModuleListDo;

public final class GetshopdataBin extends BaseGetRequestBin {

  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshopdata.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetshopdataBin() {
    protocolType = 1;
    decoder = ShopDataModuleListDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * Always yields the same endpoint, since this request carries no query fields.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    return ub.toString();
  }
}

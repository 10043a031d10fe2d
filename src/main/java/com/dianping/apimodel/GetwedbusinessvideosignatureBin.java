/*
 * Builds the parameterless GET request for the wedding merchant video config, decoded by
 * WedBusinessVideoConfigDo.DECODER. Unlike most requests here, the constructor turns fail-over and
 * signing off.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedBusinessVideoConfigDo;

/**
 * 获取婚礼商家视频配置
 */
public final class GetwedbusinessvideosignatureBin extends BaseGetRequestBin {
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getwedbusinessvideosignature.bin";
  private final Integer idempotency = 0;
  private final Integer signature = 0;

  public GetwedbusinessvideosignatureBin() {
    protocolType = 1;
    decoder = WedBusinessVideoConfigDo.DECODER;
    isFailOver = false;
    isFabricate = false;
    isSignature = false;
  }

  /**
   * No query parameter is ever added, so the URL equals the endpoint.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    return ub.toString();
  }
}

/*
 * Builds the GET request for photo review status, decoded by UploadImageDisplayDo.DECODER with
 * fail-over and signing on. The optional flag string is its sole query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.UploadImageDisplayDo;

/**
 * 获取照片审核状态
 */
public final class GetuploadimagedisplayBin extends BaseGetRequestBin {
  /**
   * Sent as given when non-null; this class places no limit on its value.
   */
  public String flag;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getuploadimagedisplay.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetuploadimagedisplayBin() {
    protocolType = 1;
    decoder = UploadImageDisplayDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.flag != null) {
      ub.appendQueryParameter("flag", this.flag);
    }

    return ub.toString();
  }
}

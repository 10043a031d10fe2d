/*
 * Builds the GET request for system notices, decoded by SystemNoticeDo.DECODER, with fail-over and
 * signing enabled and an optional start-date query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SystemNoticeDo;

/**
 * 获取系统通知
 */
public final class GetsystemnoticeBin extends BaseGetRequestBin {
  /**
   * 查询起始日期
   */
  public String startdatestr;
  private final String apiUrl = "https://m.api.example/dpwedmer/getsystemnotice.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetsystemnoticeBin() {
    protocolType = 1;
    decoder = SystemNoticeDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * A null startdatestr yields the bare endpoint; otherwise its encoded value is the single
   * parameter.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    return ub.toString();
  }
}

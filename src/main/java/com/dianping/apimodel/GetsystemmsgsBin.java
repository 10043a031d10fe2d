/*
 * Builds the GET request for platform-wide messages, decoded by SystemMessageDo.DECODER with
 * fail-over and signing on. Its only input is an optional start time.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SystemMessageDo;

/**
 * 全平台消息
 */
public final class GetsystemmsgsBin extends BaseGetRequestBin {
  /**
   * 拉取起始时间，为null时不传
   */
  public String startdatestr;
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getsystemmsgs.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public GetsystemmsgsBin() {
    protocolType = 1;
    decoder = SystemMessageDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * An empty startdatestr is still appended, as startdatestr=, because only null is filtered out.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    if (this.startdatestr != null) {
      ub.appendQueryParameter("startdatestr", this.startdatestr);
    }

    return ub.toString();
  }
}

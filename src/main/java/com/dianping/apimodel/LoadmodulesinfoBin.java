/*
 * Builds the parameterless GET request for workbench module info, decoded by
 * WorkbenchModuleInfoDo.DECODER, with fail-over and signing enabled.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WorkbenchModuleInfoDo;

/**
 * 获取工作台模块信息
 */
public final class LoadmodulesinfoBin extends BaseGetRequestBin {
  private final String apiUrl = "https://mapi.example/mapi/dpwedmer/loadmodulesinfo.bin";
  private final Integer idempotency = 1;
  private final Integer signature = 1;

  public LoadmodulesinfoBin() {
    protocolType = 1;
    decoder = WorkbenchModuleInfoDo.DECODER;
    isFailOver = true;
    isFabricate = false;
    isSignature = true;
  }

  /**
   * Returns the same endpoint for every instance, since no fields feed the query.
   */
  protected String buildUrl() {
    Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
    return ub.toString();
  }
}

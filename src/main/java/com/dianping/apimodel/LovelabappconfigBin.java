/*
 * Describes a GET call with no parameters whose response is decoded with
 * LoveLabVersionInfoDo.DECODER; the constructor sets the inherited request flags and buildUrl
 * returns the fixed endpoint.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.LoveLabVersionInfoDo;

public final class LovelabappconfigBin extends BaseGetRequestBin {
  private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/lovelabappconfig.bin";
  
  private final Integer idempotency = 1;
  
  private final Integer signature = 1;
  
	public LovelabappconfigBin() {
		this.protocolType = 1; 
    this.decoder =  LoveLabVersionInfoDo.DECODER;
    this.isFailOver = true;
    this.isFabricate = false;
    this.isSignature = true;
	}

  /**
   * url生成方法
   */
  @Override
  protected String buildUrl() {
    // Parsing and rebuilding with no parameters added gives back the endpoint text unchanged.
    Uri.Builder ub = Uri.parse("http://mapi.dianping.com/mapi/dpwedmer/lovelabappconfig.bin").buildUpon();
    return ub.toString();
  }
}

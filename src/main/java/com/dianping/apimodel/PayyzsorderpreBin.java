/*
 * Describes a POST call decoded as PayYzsOrderPreDo: the URL is the bare endpoint and the order
 * fields travel in the body built by buildParams.
 */
package com.dianping.apimodel;

import com.dianping.model.PayYzsOrderPreDo;

import java.util.ArrayList;

public final class PayyzsorderpreBin extends BasePostRequestBin {
  public String orderid;
  
  public String optuserid;
  
  private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/payyzsorderpre.bin";
  
  private final Integer idempotency = 0;
  
  private final Integer signature = 1;
  
  public PayyzsorderpreBin() {
    this.protocolType = 1;
    this.decoder =  PayYzsOrderPreDo.DECODER;
    this.isFailOver = false;
    this.isFabricate = false;
    this.isSignature = true;
  }
  
  /**
   * url生成方法
   */
  protected String buildUrl() {
    return "http://mapi.dianping.com/mapi/dpwedmer/payyzsorderpre.bin";
  }
  
  /**
   * post参数生成方法
   */
  protected String[] buildParams() {
    // Returns a flat array of alternating names and values; orderid "A1" with optuserid null gives
    // {"orderid", "A1"}, and both null give an empty array.
    ArrayList<String> params = new ArrayList<String>();
    if(this.orderid != null) {
        params.add("orderid");
        params.add(this.orderid);
    }
    if(this.optuserid != null) {
        params.add("optuserid");
        params.add(this.optuserid);
    }
    return params.toArray(new String[params.size()]);
  }
}

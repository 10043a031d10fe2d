/*
 * Describes a POST call decoded as PayYzsOrderResultDo: callers set any of the twelve public
 * fields, buildUrl returns the fixed endpoint, and buildParams packs the non-null fields into the
 * body.
 */
package com.dianping.apimodel;

import com.dianping.model.PayYzsOrderResultDo;

import java.util.ArrayList;

public final class PayyzsorderresultBin extends BasePostRequestBin {
  public String orderid;
  
  public String optuserid;
  
  /**
   * The only non-String field; it is sent as its decimal text, so a result of 0 becomes "0".
   */
  public Integer result;
  
  public String type;
  
  public String paymentserialno;
  
  public String comment;
  
  public String referenceno;
  
  /**
   * amount is passed through as given, so any formatting such as decimal places must already be in
   * the string.
   */
  public String amount;
  
  public String tradeno;
  
  public String traceno;
  
  public String transtime;
  
  public String batchno;
  
  private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/payyzsorderresult.bin";
  
  private final Integer idempotency = 0;
  
  private final Integer signature = 1;
  
  public PayyzsorderresultBin() {
    this.protocolType = 1;
    this.decoder =  PayYzsOrderResultDo.DECODER;
    this.isFailOver = false;
    this.isFabricate = false;
    this.isSignature = true;
  }
  
  /**
   * url生成方法
   */
  protected String buildUrl() {
    return "http://mapi.dianping.com/mapi/dpwedmer/payyzsorderresult.bin";
  }
  
  /**
   * post参数生成方法
   */
  protected String[] buildParams() {
    // Names and values alternate, and pairs follow the order of the checks below, not the order
    // the caller set them; a null field is left out entirely instead of being sent as an empty
    // value.
    ArrayList<String> params = new ArrayList<String>();
    if(this.orderid != null) {
        params.add("orderid");
        params.add(this.orderid);
    }
    if(this.optuserid != null) {
        params.add("optuserid");
        params.add(this.optuserid);
    }
    if(this.result != null) {
        params.add("result");
        params.add(this.result.toString());
    }
    if(this.type != null) {
        params.add("type");
        params.add(this.type);
    }
    if(this.paymentserialno != null) {
        params.add("paymentserialno");
        params.add(this.paymentserialno);
    }
    if(this.comment != null) {
        params.add("comment");
        params.add(this.comment);
    }
    if(this.referenceno != null) {
        params.add("referenceno");
        params.add(this.referenceno);
    }
    if(this.amount != null) {
        params.add("amount");
        params.add(this.amount);
    }
    if(this.tradeno != null) {
        params.add("tradeno");
        params.add(this.tradeno);
    }
    if(this.traceno != null) {
        params.add("traceno");
        params.add(this.traceno);
    }
    if(this.transtime != null) {
        params.add("transtime");
        params.add(this.transtime);
    }
    if(this.batchno != null) {
        params.add("batchno");
        params.add(this.batchno);
    }
    return params.toArray(new String[params.size()]);
  }
}

/*
 * Turns an optional shopid into a POST request decoded as Picasso, built directly with
 * BasicMApiRequest.mapiPost instead of through a base class.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;

public final class Shop_autoreply_queryBin {
  public String shopid;
  
  private final String apiUrl = "http://mapi.dianping.com/general/platform/dzim/shell/shop_autoreply_query.bin";
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<Picasso> getRequest() {
    // A null shopid yields an empty parameter array, so the request is still built, just with no
    // parameters.
    ArrayList<String> params = new ArrayList<String>();
    if(this.shopid != null) {
        params.add("shopid");
        params.add(this.shopid);
    }
    final MApiRequest<Picasso> request = BasicMApiRequest.mapiPost("http://mapi.dianping.com/general/platform/dzim/shell/shop_autoreply_query.bin", 
      Picasso.DECODER, 
      params.toArray(new String[params.size()]));
    return request;
  }
}

/*
 * Builds a GET request to a fixed endpoint, decoded as Picasso, carrying an optional shopid and
 * ruleid as query parameters under the caller's cacheType.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_holiday_delBin {
  private final String apiUrl = "http://mapi.dianping.com/general/platform/dzim/shell/shop_holiday_del.bin";
  
  public CacheType cacheType = CacheType.NORMAL;
  
  public String shopid;
  
  public Integer ruleid;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<Picasso> getRequest() {
  
    // shopid goes first, then ruleid as decimal text; shopid "8" with ruleid 3 gives
    // ?shopid=8&ruleid=3, and with both null the bare endpoint is requested.
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    if(!(this.shopid == null)) {
      ub.appendQueryParameter("shopid", this.shopid);
    }
    if(!(this.ruleid == null)) {
      ub.appendQueryParameter("ruleid", this.ruleid.toString());
    }
    final MApiRequest<Picasso> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      Picasso.DECODER);
    return request;
  }
}

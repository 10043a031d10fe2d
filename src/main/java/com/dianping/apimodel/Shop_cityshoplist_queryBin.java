/*
 * Builds a GET request with no parameters to a fixed endpoint, decoded as Picasso, using the
 * caller's cacheType.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_cityshoplist_queryBin {
  private final String apiUrl = "http://mapi.dianping.com/general/platform/dzim/shell/shop_cityshoplist_query.bin";
  
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<Picasso> getRequest() {
  
    // Unlike the ParrotLib-based bins, the host here is fixed in apiUrl, so it does not follow the
    // configured domain.
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    final MApiRequest<Picasso> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      Picasso.DECODER);
    return request;
  }
}

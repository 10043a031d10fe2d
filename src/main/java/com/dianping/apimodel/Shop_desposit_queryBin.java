/*
 * Builds a GET request on the ParrotLib domain, decoded as ImOrderDO, keyed by the optional
 * messageid query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImOrderDO;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_desposit_queryBin {
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_desposit_query.bin";
  
  public CacheType cacheType = CacheType.NORMAL;
  
  public String messageid;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<ImOrderDO> getRequest() {
  
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    // messageid is a String and is percent-encoded by appendQueryParameter; with messageid "m1"
    // the query becomes ?messageid=m1, and with null it is omitted.
    if(!(this.messageid == null)) {
      ub.appendQueryParameter("messageid", this.messageid);
    }
    final MApiRequest<ImOrderDO> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      ImOrderDO.DECODER);
    return request;
  }
}

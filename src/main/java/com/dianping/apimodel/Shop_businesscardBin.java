/*
 * Builds a GET request, decoded as BusinessCardDO, against a path on the domain supplied by
 * ParrotLib, with shopid as an optional query parameter and a cache type the caller chooses.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.BusinessCardDO;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_businesscardBin {
  /**
   * The domain is read once, when the object is created, so a later domain change is not seen by
   * this instance.
   */
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_businesscard.bin";
  
  public String shopid;
  
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<BusinessCardDO> getRequest() {
  
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    if(!(this.shopid == null)) {
      ub.appendQueryParameter("shopid", this.shopid);
    }
    final MApiRequest<BusinessCardDO> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      BusinessCardDO.DECODER);
    return request;
  }
}

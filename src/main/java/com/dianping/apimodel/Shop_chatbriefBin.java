/*
 * Builds a GET request with no parameters on the ParrotLib domain whose response is decoded as
 * ImShopMessage, using whatever cacheType the caller set.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImShopMessage;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_chatbriefBin {
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_chatbrief.bin";
  
  /**
   * Defaults to NORMAL; change it before calling getRequest, since the value is read only when the
   * request is built.
   */
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<ImShopMessage> getRequest() {
  
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    final MApiRequest<ImShopMessage> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      ImShopMessage.DECODER);
    return request;
  }
}

/*
 * Builds a GET request with no parameters on the ParrotLib domain, decoded as ImUserChatItem, with
 * the caller's cache type.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImUserChatItem;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_chatlistBin {
  /**
   * The domain prefix is fixed when the instance is constructed.
   */
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_chatlist.bin";
  
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<ImUserChatItem> getRequest() {
  
    // The builder adds no parameters, so the requested URL is apiUrl itself.
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    final MApiRequest<ImUserChatItem> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      ImUserChatItem.DECODER);
    return request;
  }
}

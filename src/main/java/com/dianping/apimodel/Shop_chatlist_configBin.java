/*
 * Builds a GET request with no parameters on the ParrotLib domain, decoded as ImUserChatConfig and
 * cached according to cacheType.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImUserChatConfig;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_chatlist_configBin {
  /**
   * The ParrotLib domain is captured when the instance is constructed, so a new instance is needed
   * to pick up a changed domain.
   */
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_chatlist_config.bin";
  
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<ImUserChatConfig> getRequest() {
  
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    final MApiRequest<ImUserChatConfig> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      ImUserChatConfig.DECODER);
    return request;
  }
}

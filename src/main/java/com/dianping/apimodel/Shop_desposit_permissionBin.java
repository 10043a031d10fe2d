/*
 * Builds a GET request on the ParrotLib domain, decoded as ImOrderPermissionDO, with an optional
 * shop identifier as its query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_desposit_permissionBin {
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_desposit_permission.bin";
  
  public String shopId;
  
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<ImOrderPermissionDO> getRequest() {
  
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    // The key is sent exactly as shopId with a capital I, matching the field name; a null shopId
    // leaves the URL without a query.
    if(!(this.shopId == null)) {
      ub.appendQueryParameter("shopId", this.shopId);
    }
    final MApiRequest<ImOrderPermissionDO> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      ImOrderPermissionDO.DECODER);
    return request;
  }
}

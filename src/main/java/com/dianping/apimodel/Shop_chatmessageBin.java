/*
 * Builds a GET request, decoded as ImMessageList, on the ParrotLib domain; the caller sets any of
 * eight optional filter fields and getRequest turns each non-null one into a query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImMessageList;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_chatmessageBin {
  private final String apiUrl = ParrotLib.getInstance().getDomainUrl()+"/general/platform/dzim/shell/shop_chatmessage.bin";
  
  /**
   * Read when getRequest runs, so set it beforehand; it defaults to NORMAL.
   */
  public CacheType cacheType = CacheType.NORMAL;
  
  /**
   * All filters are optional and a null one is omitted, not sent empty; the Integer ones are sent
   * as decimal text.
   */
  public Integer apptype;
  
  public Integer status;
  
  public Integer lastmessageid;
  
  public Integer maxnum;
  
  public String userid;
  
  /**
  * 商户id
  */
  public String shopid;
  
  public Integer shoptype;
  
  public Integer chattype;
  
  /**
  * 构建request， 用于请求服务端
  */
  public MApiRequest<ImMessageList> getRequest() {
  
    // Parameters follow the order of the checks below; for example apptype=1, lastmessageid=500
    // and maxnum=20 with the rest null give ?apptype=1&lastmessageid=500&maxnum=20.
    Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
    if(!(this.apptype == null)) {
      ub.appendQueryParameter("apptype", this.apptype.toString());
    }
    if(!(this.status == null)) {
      ub.appendQueryParameter("status", this.status.toString());
    }
    if(!(this.lastmessageid == null)) {
      ub.appendQueryParameter("lastmessageid", this.lastmessageid.toString());
    }
    if(!(this.maxnum == null)) {
      ub.appendQueryParameter("maxnum", this.maxnum.toString());
    }
    if(!(this.userid == null)) {
      ub.appendQueryParameter("userid", this.userid);
    }
    if(!(this.shopid == null)) {
      ub.appendQueryParameter("shopid", this.shopid);
    }
    if(!(this.shoptype == null)) {
      ub.appendQueryParameter("shoptype", this.shoptype.toString());
    }
    if(!(this.chattype == null)) {
      ub.appendQueryParameter("chattype", this.chattype.toString());
    }
    final MApiRequest<ImMessageList> request = BasicMApiRequest.mapiGet(ub.build().toString(),
      this.cacheType,
      ImMessageList.DECODER);
    return request;
  }
}

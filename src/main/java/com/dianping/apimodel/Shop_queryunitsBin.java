/*
 * Describes one GET call whose host comes from ParrotLib's domain URL. It carries optional userid
 * and shopid parameters and is decoded as ImSendGroupDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImSendGroupDo;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_queryunitsBin {
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_queryunits.bin");
    public CacheType cacheType = CacheType.NORMAL;
    public String shopid;
    public String userid;

    /**
     * userid is appended before shopid. A null field is omitted; with both null, the request is
     * the bare endpoint URL.
     */
    public MApiRequest<ImSendGroupDo> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.userid != null) {
            ub.appendQueryParameter("userid", this.userid);
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, ImSendGroupDo.DECODER);
    }
}

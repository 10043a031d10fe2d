/*
 * Describes one GET call whose host comes from ParrotLib's domain URL. getRequest adds shoptype,
 * unittype, shopid and bizid when they are non-null. The reply is decoded as SimpleMsg.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.SimpleMsg;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_queryuniturlBin {
    /**
     * Set at construction, so it reflects ParrotLib's domain at that moment only.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin");
    public String bizid;
    public CacheType cacheType = CacheType.NORMAL;
    public String shopid;
    public Integer shoptype;
    public Integer unittype;

    /**
     * For example, shoptype 2 and unittype 5 with the strings null give ?shoptype=2&unittype=5.
     * Integers are written as decimal text, and cacheType goes to mapiGet unchanged.
     */
    public MApiRequest<SimpleMsg> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.shoptype != null) {
            ub.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        if (this.unittype != null) {
            ub.appendQueryParameter("unittype", this.unittype.toString());
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        if (this.bizid != null) {
            ub.appendQueryParameter("bizid", this.bizid);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, SimpleMsg.DECODER);
    }
}

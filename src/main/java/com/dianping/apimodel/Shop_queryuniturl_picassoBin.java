/*
 * Builds the same four optional query parameters as the SimpleMsg variant, against a separate
 * endpoint on ParrotLib's domain. The response is decoded with Picasso.DECODER.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_queryuniturl_picassoBin {
    /**
     * Captured per instance at construction, not on each getRequest call.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_queryuniturl_picasso.bin");
    public String bizid;
    public CacheType cacheType = CacheType.NORMAL;
    public String shopid;
    public Integer shoptype;
    public Integer unittype;

    /**
     * Parameters follow the order shoptype, unittype, shopid, bizid, and a null field is dropped.
     * For example, shopid "7" and bizid "x" give ?shopid=7&bizid=x.
     */
    public MApiRequest<Picasso> getRequest() {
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
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, Picasso.DECODER);
    }
}

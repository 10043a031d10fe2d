/*
 * Sends the same six optional query parameters as the ImSendGroupDo query variant, against a
 * separate endpoint on ParrotLib's domain. The response is decoded with Picasso.DECODER instead.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_queryunit_bytype_picassoBin {
    /**
     * Computed once per instance at construction, from whatever ParrotLib's domain URL is then.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_queryunit_bytype_picasso.bin");
    public CacheType cacheType = CacheType.NORMAL;
    public Integer limit;
    public String shopid;
    public Integer shoptype;
    public Integer start;
    public Integer unittype;
    public String userid;

    /**
     * Each non-null field becomes one parameter, in the order unittype, userid, shopid, shoptype,
     * start, limit. For example, unittype 1 alone gives ?unittype=1.
     */
    public MApiRequest<Picasso> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.unittype != null) {
            ub.appendQueryParameter("unittype", this.unittype.toString());
        }
        if (this.userid != null) {
            ub.appendQueryParameter("userid", this.userid);
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        if (this.shoptype != null) {
            ub.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        // start and limit are independent: either can be sent without the other, and their values
        // are not checked.
        if (this.start != null) {
            ub.appendQueryParameter("start", this.start.toString());
        }
        if (this.limit != null) {
            ub.appendQueryParameter("limit", this.limit.toString());
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, Picasso.DECODER);
    }
}

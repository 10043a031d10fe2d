/*
 * Describes one GET call whose host comes from ParrotLib's domain URL. getRequest adds bizid,
 * shoptype, unittype and shopid when they are non-null. The response is decoded as ImSendUnitDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_queryunit_byidBin {
    /**
     * Evaluated when the instance is created, so a new instance is needed to pick up a changed
     * domain URL.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_queryunit_byid.bin");
    public String bizid;
    public CacheType cacheType = CacheType.NORMAL;
    public String shopid;
    public Integer shoptype;
    public String unittype;

    /**
     * Reads the fields at call time and skips nulls. For example, bizid "b1" and shoptype 3 give
     * ?bizid=b1&shoptype=3. cacheType, NORMAL by default, is passed unchanged to mapiGet.
     */
    public MApiRequest<ImSendUnitDo> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.bizid != null) {
            ub.appendQueryParameter("bizid", this.bizid);
        }
        if (this.shoptype != null) {
            ub.appendQueryParameter("shoptype", this.shoptype.toString());
        }
        if (this.unittype != null) {
            ub.appendQueryParameter("unittype", this.unittype);
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, ImSendUnitDo.DECODER);
    }
}

/*
 * Describes one paged GET call whose host comes from ParrotLib's domain URL. getRequest turns
 * unittype, userid, shopid, shoptype, start and limit into query parameters when they are
 * non-null. It decodes the reply as ImSendGroupDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImSendGroupDo;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_queryunit_bytypeBin {
    /**
     * Fixed when the object is constructed; later domain changes in ParrotLib do not update it.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_queryunit_bytype.bin");
    public CacheType cacheType = CacheType.NORMAL;
    public Integer limit;
    public String shopid;
    public Integer shoptype;
    public Integer start;
    public Integer unittype;
    public String userid;

    /**
     * Appends parameters in code order and omits nulls. No defaults are filled in, so with start
     * and limit both null the request carries no paging values at all.
     */
    public MApiRequest<ImSendGroupDo> getRequest() {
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
        if (this.start != null) {
            // For example, start 20 and limit 10 append start=20&limit=10. Both are sent as given,
            // with no check that they are non-negative.
            ub.appendQueryParameter("start", this.start.toString());
        }
        if (this.limit != null) {
            ub.appendQueryParameter("limit", this.limit.toString());
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, ImSendGroupDo.DECODER);
    }
}

/*
 * Describes one GET call whose host comes from ParrotLib's domain URL. getRequest adds userid,
 * shopid, clienttype and messageids when they are non-null. It decodes the response with
 * IMSettingResult.DECODER.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.IMSettingResult;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_msgread_updateBin {
    /**
     * Runs once per instance, at construction, so a domain change in ParrotLib after construction
     * does not reach this object.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_msgread_update.bin");
    public Integer clienttype;
    public CacheType cacheType = CacheType.NORMAL;
    public String messageids;
    public String shopid;
    public String userid;

    /**
     * Takes a snapshot of the fields at call time. clienttype 2 is sent as clienttype=2.
     * messageids is sent as one string in whatever form the caller built it.
     */
    public MApiRequest<IMSettingResult> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.userid != null) {
            ub.appendQueryParameter("userid", this.userid);
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        if (this.clienttype != null) {
            ub.appendQueryParameter("clienttype", this.clienttype.toString());
        }
        if (this.messageids != null) {
            ub.appendQueryParameter("messageids", this.messageids);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, IMSettingResult.DECODER);
    }
}

/*
 * Describes one GET call to a fixed absolute endpoint. The caller fills the public fields, and
 * getRequest turns the non-null ones into query parameters. The URL, cacheType and Picasso.DECODER
 * then go to BasicMApiRequest.mapiGet.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_holiday_insertBin {
    private final String apiUrl = "http://mapi.service.example/general/platform/dzim/shell/shop_holiday_insert.bin";
    public String begindate;
    public String begintime;
    /**
     * Defaults to NORMAL and is read only when getRequest runs.
     */
    public CacheType cacheType = CacheType.NORMAL;
    public String enddate;
    public String endtime;
    public String shopid;

    public Shop_holiday_insertBin() {
    }

    /**
     * Appends begintime, endtime, begindate, enddate and shopid in that order, skipping null
     * fields. For example, only shopid "9" set gives a URL ending in ?shopid=9. The values pass
     * through as strings, so any date or time format is left to the caller.
     */
    public MApiRequest<Picasso> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.begintime != null) {
            ub.appendQueryParameter("begintime", this.begintime);
        }
        if (this.endtime != null) {
            ub.appendQueryParameter("endtime", this.endtime);
        }
        if (this.begindate != null) {
            ub.appendQueryParameter("begindate", this.begindate);
        }
        if (this.enddate != null) {
            ub.appendQueryParameter("enddate", this.enddate);
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, Picasso.DECODER);
    }
}

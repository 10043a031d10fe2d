/*
 * Describes one GET call to a fixed absolute endpoint. Callers assign the public fields, then call
 * getRequest. It copies each non-null field into the query string and passes the URL, cacheType
 * and Picasso.DECODER to BasicMApiRequest.mapiGet.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_holiday_editBin {
    private final String apiUrl = "http://mapi.service.example/general/platform/dzim/shell/shop_holiday_edit.bin";
    public String begindate;
    public String begintime;
    /**
     * Defaults to NORMAL. A caller may replace it before getRequest, which reads it only at build
     * time.
     */
    public CacheType cacheType = CacheType.NORMAL;
    public String enddate;
    public String endtime;
    public Integer ruleid;
    public String shopdid;

    public Shop_holiday_editBin() {
    }

    /**
     * Builds a new request from the fields' current values on every call, so changing a field
     * afterwards needs another call. Parameters follow code order: ruleid, begintime, endtime,
     * begindate, enddate, shopdid. A null field is left out, but an empty string still adds its
     * key with an empty value.
     */
    public MApiRequest<Picasso> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.ruleid != null) {
            // The Integer becomes its decimal text; for example, ruleid 42 gives ruleid=42.
            // appendQueryParameter encodes both key and value.
            ub.appendQueryParameter("ruleid", this.ruleid.toString());
        }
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
        if (this.shopdid != null) {
            ub.appendQueryParameter("shopdid", this.shopdid);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, Picasso.DECODER);
    }
}

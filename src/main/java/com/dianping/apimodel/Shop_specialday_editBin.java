/*
 * Builds a GET request to the special-day edit endpoint. It carries a rule id, a time range, a
 * date range and a shop id as query parameters and decodes the reply with Picasso.DECODER. The
 * caller sets the public fields first, and getRequest then reads all of them at once.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_specialday_editBin
{

    /**
     * ruleid
     */
    public Integer ruleid;

    /**
     * begintime
     */
    public String begintime;

    /**
     * endtime
     */
    public String endtime;

    /**
     * begindate
     */
    public String begindate;

    /**
     * enddate
     */
    public String enddate;

    /**
     * shopid
     */
    public String shopid;

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_specialday_edit.bin";

    /**
     * Defaults to NORMAL. A caller may replace it before getRequest, which passes it straight to
     * mapiGet.
     */
    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<Picasso> getRequest()
    {
        // Parameters are added in a fixed order and only when non-null. Leaving begindate null
        // therefore sends no begindate key at all, not an empty one.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();

        // ruleid is boxed so that null can mean "omit". A value of 5 is sent as its decimal text,
        // ruleid=5.
        if (ruleid != null) {
            _builder.appendQueryParameter("ruleid", ruleid.toString());
        }
        if (begintime != null) {
            _builder.appendQueryParameter("begintime", begintime);
        }
        if (endtime != null) {
            _builder.appendQueryParameter("endtime", endtime);
        }
        if (begindate != null) {
            _builder.appendQueryParameter("begindate", begindate);
        }
        if (enddate != null) {
            _builder.appendQueryParameter("enddate", enddate);
        }
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid);
        }
        // The URL is rebuilt on every call, so changing a field and calling getRequest again gives
        // a new request that reflects the change.
        return BasicMApiRequest.mapiGet(_builder.build().toString(), cacheType, Picasso.DECODER);
    }

}

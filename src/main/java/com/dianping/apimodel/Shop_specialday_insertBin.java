/*
 * Builds a GET request to the special-day insert endpoint from time bounds, date bounds and a shop
 * id, and decodes the reply with Picasso.DECODER. Unlike the edit request it sends no rule id.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_specialday_insertBin
{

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

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_specialday_insert.bin";

    /**
     * Defaults to NORMAL and is read only inside getRequest, so change it before that call.
     */
    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<Picasso> getRequest()
    {
        // Uri.Builder percent-encodes each key and value, so a begintime of "09:00" is sent as
        // 09%3A00.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();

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
        // shopid is appended last. With all five fields set, the query reads begintime, endtime,
        // begindate, enddate, shopid in that order.
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid);
        }
        return BasicMApiRequest.mapiGet(_builder.build().toString(), cacheType, Picasso.DECODER);
    }

}

/*
 * Builds a GET request to the workday edit endpoint, sending batch number, date, begin and end
 * times and shop id as query parameters. The reply is decoded with Picasso.DECODER.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_workday_editBin
{

    /**
     * batchno
     */
    public String batchno;

    /**
     * date
     */
    public String date;

    /**
     * begintime
     */
    public String begintime;

    /**
     * endtime
     */
    public String endtime;

    /**
     * shopid
     */
    public String shopid;

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_workday_edit.bin";

    /**
     * Defaults to NORMAL. A caller may change it before getRequest, which hands it to mapiGet.
     */
    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<Picasso> getRequest()
    {
        // Starts from the fixed endpoint and adds only non-null fields, in the order batchno,
        // date, begintime, endtime, shopid.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();

        if (batchno != null) {
            _builder.appendQueryParameter("batchno", batchno);
        }
        // date is sent as given, apart from URL encoding; no format is checked here.
        if (date != null) {
            _builder.appendQueryParameter("date", date);
        }
        if (begintime != null) {
            _builder.appendQueryParameter("begintime", begintime);
        }
        if (endtime != null) {
            _builder.appendQueryParameter("endtime", endtime);
        }
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid);
        }
        // The same field values always produce the same URL string, since the parameter order is
        // fixed.
        return BasicMApiRequest.mapiGet(_builder.build().toString(), cacheType, Picasso.DECODER);
    }

}

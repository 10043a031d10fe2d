/*
 * Builds a GET request to the workday insert endpoint from a date, begin and end times and a shop
 * id, and decodes the reply with Picasso.DECODER. It has no batchno, which the edit and delete
 * requests do send.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_workyday_insertBin
{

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

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_workyday_insert.bin";

    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<Picasso> getRequest()
    {
        // Only non-null fields are appended, each percent-encoded by Uri.Builder. For example,
        // date null and shopid "3" give ?shopid=3 alone.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();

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
        // cacheType is read at this point, so a change made before the call takes effect.
        return BasicMApiRequest.mapiGet(_builder.build().toString(), cacheType, Picasso.DECODER);
    }

}
